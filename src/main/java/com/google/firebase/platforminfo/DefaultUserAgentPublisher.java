/*
 * Builds a user-agent string that lists library names and versions. The component runtime gathers
 * every LibraryVersion in the container and passes them to the factory, and the constructor joins
 * them once. Versions held by the process-wide GlobalLibraryVersionRegistrar are read and joined
 * again on every getUserAgent call, so anything registered after construction still appears, after
 * the container's entries.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class DefaultUserAgentPublisher implements UserAgentPublisher {
    private final String userAgent;
    private final GlobalLibraryVersionRegistrar globalRegistrar;

    /**
     * The joined string is built once here; only globalRegistrar.getRegisteredVersions() is read again on each call.
     */
    DefaultUserAgentPublisher(Set<LibraryVersion> set, GlobalLibraryVersionRegistrar globalRegistrar) {
        userAgent = toUserAgent(set);
        this.globalRegistrar = globalRegistrar;
    }

    /**
     * This is the factory that component() registers. It takes the container's full set of
     * LibraryVersion values and the registrar singleton.
     */
    static UserAgentPublisher create(ComponentContainer container) {
        return new DefaultUserAgentPublisher(container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
    }

    // Joins the two parts of each entry with '/' and the entries with spaces.
    private static String toUserAgent(Set<LibraryVersion> set) {
        StringBuilder builder = new StringBuilder();
        Iterator<LibraryVersion> iterator = set.iterator();
        while (iterator.hasNext()) {
            LibraryVersion version = iterator.next();
            builder.append(version.getLibraryName());
            builder.append('/');
            builder.append(version.getVersion());
            // No space follows the last entry, and an empty set gives an empty string.
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    /**
     * Declares a dependency on the set of LibraryVersion, so the runtime supplies every registered
     * version to create.
     */
    public static Component<UserAgentPublisher> component() {
        Component.Builder<UserAgentPublisher> builder = Component.builder(UserAgentPublisher.class);
        builder.add(Dependency.setOf(LibraryVersion.class));
        builder.factory(DefaultUserAgentPublisher::create);
        return builder.build();
    }

    @Override
    public String getUserAgent() {
        // Skips the extra space when globalRegistrar.getRegisteredVersions() has nothing to add.
        if (globalRegistrar.getRegisteredVersions().isEmpty()) {
            return userAgent;
        }
        // For example, a built string "fire-a/1.0 fire-b/2.1" plus one registered fire-global/3
        // gives "fire-a/1.0 fire-b/2.1 fire-global/3".
        return userAgent + " " + toUserAgent(globalRegistrar.getRegisteredVersions());
    }
}
