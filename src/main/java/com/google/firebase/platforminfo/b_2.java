package com.google.firebase.platforminfo;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * The factory of the component that c_2.b() builds: each create() makes a c_2 from the container.
 */
final class b_2 implements ComponentFactory<UserAgentPublisher> {

    static ComponentFactory<UserAgentPublisher> a() {
        return new b_2();
    }

    @Override
    public UserAgentPublisher create(ComponentContainer container) {
        return c_2.access$1400(container);
    }
}
