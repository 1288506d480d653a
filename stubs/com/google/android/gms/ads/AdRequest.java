package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AdMob's ad request (no ad server here): carries the network extras it was built
 * with.
 */
public class AdRequest {
    final Map<String, Bundle> networkExtras;

    AdRequest(Builder builder) {
        networkExtras = builder.networkExtras;
    }

    public static class Builder {
        private final Map<String, Bundle> networkExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass.getSimpleName(), extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
