// Stand-in for the youth Banner 1.x library's ImageLoader (not served here): the app's subclasses
// put one banner image into the banner's ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** Shows the image path (whatever the app put in the list given to Banner.setImages). */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
