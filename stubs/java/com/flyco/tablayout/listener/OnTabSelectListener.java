// Stand-in for FlycoTabLayout (com.flyco.tablayout.listener.OnTabSelectListener), which no registry serves.
// Told when the user taps a tab: a new one (onTabSelect) or the one already current (onTabReselect).
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
