// Stand-in for the jaiselrahman FilePicker library's Configurations (not served here): what
// FilePickerActivity offers (images, videos, files with the given suffixes) and how many files may
// be picked. Images are offered unless turned off; videos and files only when turned on.
package com.jaiselrahman.filepicker.config;

import android.os.Parcel;
import android.os.Parcelable;

public class Configurations implements Parcelable {

    private final boolean showImages;
    private final boolean showVideos;
    private final boolean showFiles;
    private final String[] suffixes;
    private final int maxSelection;

    private Configurations(boolean showImages, boolean showVideos, boolean showFiles, String[] suffixes, int maxSelection) {
        this.showImages = showImages;
        this.showVideos = showVideos;
        this.showFiles = showFiles;
        this.suffixes = suffixes;
        this.maxSelection = maxSelection;
    }

    public boolean isShowImages() {
        return showImages;
    }

    public boolean isShowVideos() {
        return showVideos;
    }

    public boolean isShowFiles() {
        return showFiles;
    }

    /** Suffixes (without the dot) of the files offered when showFiles is on; empty offers all files. */
    public String[] getSuffixes() {
        return suffixes;
    }

    /** At most this many files can be picked; 0 or less means no limit. */
    public int getMaxSelection() {
        return maxSelection;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[]{showImages, showVideos, showFiles});
        dest.writeStringArray(suffixes);
        dest.writeInt(maxSelection);
    }

    public static final Creator<Configurations> CREATOR = new Creator<Configurations>() {
        @Override
        public Configurations createFromParcel(Parcel in) {
            boolean[] show = in.createBooleanArray();
            return new Configurations(show[0], show[1], show[2], in.createStringArray(), in.readInt());
        }

        @Override
        public Configurations[] newArray(int size) {
            return new Configurations[size];
        }
    };

    public static class Builder {
        private boolean showImages = true;
        private boolean showVideos;
        private boolean showFiles;
        private String[] suffixes = new String[0];
        private int maxSelection;

        public Builder setShowImages(boolean showImages) {
            this.showImages = showImages;
            return this;
        }

        public Builder setShowVideos(boolean showVideos) {
            this.showVideos = showVideos;
            return this;
        }

        public Builder setShowFiles(boolean showFiles) {
            this.showFiles = showFiles;
            return this;
        }

        public Builder setSuffixes(String... suffixes) {
            this.suffixes = suffixes;
            return this;
        }

        public Builder setMaxSelection(int maxSelection) {
            this.maxSelection = maxSelection;
            return this;
        }

        public Configurations build() {
            return new Configurations(showImages, showVideos, showFiles, suffixes, maxSelection);
        }
    }
}
