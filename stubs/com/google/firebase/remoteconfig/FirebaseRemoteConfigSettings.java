package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's settings (no config server here): the builder takes the
 * settings and the stand-in FirebaseRemoteConfig, which reads a local URL, fetches on every call
 * whatever they say.
 */
public class FirebaseRemoteConfigSettings {

    public static class Builder {

        public Builder setDeveloperModeEnabled(boolean enabled) {
            return this;
        }

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
