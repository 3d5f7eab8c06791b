// Stand-in for the Maps SDK's MapView: a plain view that hands its GoogleMap stand-in to onMapReady on the main looper.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new GoogleMap(context);
        setBackgroundColor(0xFFE5E3DF);
    }

    /**
     * Lifecycle calls do nothing here, unlike the Maps SDK.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    public GoogleMap getMap() {
        return map;
    }
}
