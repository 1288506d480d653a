package com.facebook.ads;

/**
 * Stand-in for Audience Network's banner sizes (no ad server here).
 */
public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
