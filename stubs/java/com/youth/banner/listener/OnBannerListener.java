// Stand-in for banner (com.youth.banner.listener.OnBannerListener), which no registry serves.
// Told the position (index into the list given to setImages) of a tapped banner page.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
