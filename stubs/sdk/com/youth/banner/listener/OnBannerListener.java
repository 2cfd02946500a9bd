package com.youth.banner.listener;

/**
 * Stand-in for the banner library's click listener: Banner calls it with the index of the tapped
 * image.
 */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
