// Stand-in for the Maps SDK's initializer: the stand-in maps need no setup.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {
    public static void initialize(Context context) {
    }
}
