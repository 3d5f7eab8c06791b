// Stand-in for Google Play services' connection result codes (Robolectric has no Play services host).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
