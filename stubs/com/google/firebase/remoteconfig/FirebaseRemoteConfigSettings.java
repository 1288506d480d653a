package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's settings (no config server here): holds what the builder
 * was given. The stand-in FirebaseRemoteConfig fetches on every call whatever they say.
 */
public class FirebaseRemoteConfigSettings {
    final boolean developerModeEnabled;
    final long minimumFetchIntervalInSeconds;

    FirebaseRemoteConfigSettings(Builder builder) {
        developerModeEnabled = builder.developerModeEnabled;
        minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        boolean developerModeEnabled;
        long minimumFetchIntervalInSeconds;

        public Builder setDeveloperModeEnabled(boolean enabled) {
            developerModeEnabled = enabled;
            return this;
        }

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
