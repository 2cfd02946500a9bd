package com.umeng.socialize.shareboard;

/**
 * Stand-in for the share board's entry; the app reads the platform the user picked from the
 * listener's SHARE_MEDIA argument, not from this.
 */
public class SnsPlatform {
}
