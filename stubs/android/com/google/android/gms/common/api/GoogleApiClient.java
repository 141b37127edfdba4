// Stand-in for Google Play services' GoogleApiClient (needs Google Play services); the app only
// declares one and connects it when set.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
    public abstract void connect();
}
