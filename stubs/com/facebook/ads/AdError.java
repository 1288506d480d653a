package com.facebook.ads;

/**
 * Stand-in for Audience Network's error (no ad server here): every load ends in one.
 */
public class AdError {
}
