// Stand-in for the youth Banner 1.x library's Banner (not served here): one ImageView that shows
// the given images through the ImageLoader and, after start(), moves to the next one every few
// seconds; a tap reports the shown position.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A single ImageView with no swiping, indicator or titles, unlike the library's ViewPager-based
 * banner.
 */
public class Banner extends FrameLayout {

    private static final long DELAY_MS = 3000;
    private final ImageView image;
    private List<?> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnBannerListener listener;
    private int position;
    private boolean started;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!images.isEmpty()) {
                show((position + 1) % images.size());
            }
            postDelayed(this, DELAY_MS);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        image.setOnClickListener(v -> {
            if (listener != null && !images.isEmpty()) {
                listener.OnBannerClick(position);
            }
        });
    }

    /**
     * These setters and start() return nothing here, while the library's return the Banner so the
     * calls can be chained.
     */
    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setImages(List<?> images) {
        this.images = images;
    }

    public void setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
    }

    /** Shows the first image and starts moving through them. */
    public void start() {
        started = true;
        removeCallbacks(next);
        show(0);
        postDelayed(next, DELAY_MS);
    }

    private void show(int index) {
        position = index;
        if (imageLoader != null && index < images.size()) {
            imageLoader.displayImage(getContext(), images.get(index), image);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started) {
            removeCallbacks(next);
            postDelayed(next, DELAY_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
