/*
 * Builds a component by dispatching on kind: kind 0 passes target and the container to
 * Component.a, and any other kind casts target to CrashlyticsNdkRegistrar and passes it to
 * CrashlyticsNdkRegistrar.a.
 */
package com.google.firebase.components;

import com.google.firebase.crashlytics.ndk.CrashlyticsNdkRegistrar;

public final class a_2 implements ComponentFactory {
    public final int kind;
    public final Object target;

    public a_2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object create(ComponentContainer container) {
        switch (kind) {
            case 0: return Component.a(target, container);
            default: return CrashlyticsNdkRegistrar.a((CrashlyticsNdkRegistrar) target, container);
        }
    }
}
