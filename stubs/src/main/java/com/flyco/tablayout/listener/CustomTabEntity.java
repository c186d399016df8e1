package com.flyco.tablayout.listener;

/** Stand-in for FlycoTabLayout's CustomTabEntity (com.flyco.tablayout), not served for the support library: one tab of a CommonTabLayout. */
public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
