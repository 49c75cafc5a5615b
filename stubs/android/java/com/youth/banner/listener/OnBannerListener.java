// Stand-in for the youth Banner 1.x library's OnBannerListener (not served here).
package com.youth.banner.listener;

public interface OnBannerListener {

    /** Called when the image at this position (0-based) is tapped. */
    void OnBannerClick(int position);
}
