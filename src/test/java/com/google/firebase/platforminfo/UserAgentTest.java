/*
 * Runs a component runtime holding two LibraryVersion components and the publisher. It checks that
 * the user agent lists both entries, then that a version registered globally afterwards is
 * appended at the end.
 */
package com.google.firebase.platforminfo;

import static org.junit.Assert.assertEquals;

import com.google.firebase.components.ComponentRuntime;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

public class UserAgentTest {

    @Test
    public void userAgentJoinsTheComponentsVersionsThenTheRegisteredOnes() {
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                LibraryVersionComponent.create("fire-a", "1.0"), LibraryVersionComponent.create("fire-b", "2.1"), DefaultUserAgentPublisher.component());
        UserAgentPublisher publisher = runtime.get(UserAgentPublisher.class);

        String agent = publisher.getUserAgent();
        // Compared as sets because the order of entries in the set is not fixed. A limit of -1
        // keeps empty pieces, so a stray or trailing space would fail the check.
        assertEquals(new HashSet<>(Arrays.asList("fire-a/1.0", "fire-b/2.1")), new HashSet<>(Arrays.asList(agent.split(" ", -1))));

        // The registrar is a process-wide singleton, so this version is registered for every later
        // test in the same process too.
        GlobalLibraryVersionRegistrar.getInstance().registerVersion("fire-global", "3");
        assertEquals(agent + " fire-global/3", publisher.getUserAgent());
    }
}
