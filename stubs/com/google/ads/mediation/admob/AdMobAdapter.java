package com.google.ads.mediation.admob;

/**
 * Stand-in for AdMob's own mediation adapter (no ad server here): the class whose extras carry npa.
 */
public final class AdMobAdapter {
}
