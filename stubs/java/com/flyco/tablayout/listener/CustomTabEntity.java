// Stand-in for FlycoTabLayout (com.flyco.tablayout.listener.CustomTabEntity), which no registry serves.
// One tab of a CommonTabLayout: its title and its selected / unselected icon resources.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
