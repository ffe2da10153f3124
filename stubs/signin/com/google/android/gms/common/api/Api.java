/*
 * Stand-in for Google Play services (com.google.android.gms.common.api.Api), whose sign-in parts
 * no package registry reachable here serves. An Api only names a service a GoogleApiClient is
 * built with.
 */
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
