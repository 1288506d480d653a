package com.facebook.ads;

/**
 * Stand-in for Audience Network's ad type (no ad server here).
 */
public interface Ad {
}
