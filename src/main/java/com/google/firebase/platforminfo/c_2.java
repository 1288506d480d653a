package com.google.firebase.platforminfo;

import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements UserAgentPublisher {
    private final String a;
    private final GlobalLibraryVersionRegistrar b;

    /**
     * The joined string is built once here; only b.getRegisteredVersions() is read again on each call.
     */
    c_2(Set<LibraryVersion> set, GlobalLibraryVersionRegistrar b) {
        a = a(set);
        this.b = b;
    }

    static UserAgentPublisher access$1400(com.google.firebase.components.ComponentContainer container) {
        return new c_2(container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
    }

    // Joins the two parts of each entry with '/' and the entries with spaces.
    private static String a(Set<LibraryVersion> set) {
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

    public static com.google.firebase.components.Component<UserAgentPublisher> b() {
        com.google.firebase.components.Component.Builder<UserAgentPublisher> builder = com.google.firebase.components.Component.builder(UserAgentPublisher.class);
        builder.add(Dependency.setOf(LibraryVersion.class));
        builder.factory(b_2.a());
        return builder.build();
    }

    @Override
    public String getUserAgent() {
        // Skips the extra space when b.getRegisteredVersions() has nothing to add.
        if (b.getRegisteredVersions().isEmpty()) {
            return a;
        }
        return a + " " + a(b.getRegisteredVersions());
    }
}
