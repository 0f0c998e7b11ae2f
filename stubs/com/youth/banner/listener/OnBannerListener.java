// Working replacement of youth Banner 1.4's OnBannerListener (own code, written from the app's callers).
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
