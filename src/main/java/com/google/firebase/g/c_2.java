package com.google.firebase.g;

import com.google.firebase.components.n;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements g {
    private final String a;
    private final d b;

    /**
     * The joined string is built once here; only b.a() is read again on each call.
     */
    c_2(Set<e> set, d b) {
        a = a(set);
        this.b = b;
    }

    static g access$1400(com.google.firebase.components.e container) {
        return new c_2(container.b(e.class), d.b());
    }

    // Joins the two parts of each entry with '/' and the entries with spaces.
    private static String a(Set<e> set) {
        StringBuilder builder = new StringBuilder();
        Iterator<e> iterator = set.iterator();
        while (iterator.hasNext()) {
            e version = iterator.next();
            builder.append(version.a());
            builder.append('/');
            builder.append(version.b());
            // No space follows the last entry, and an empty set gives an empty string.
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    public static com.google.firebase.components.d<g> b() {
        com.google.firebase.components.d.b_2 builder = com.google.firebase.components.d.a(g.class);
        builder.a(n.c(e.class));
        builder.a(b_2.a());
        return builder.b();
    }

    @Override
    public String a() {
        // Skips the extra space when b.a() has nothing to add.
        if (b.a().isEmpty()) {
            return a;
        }
        return a + " " + a(b.a());
    }
}
