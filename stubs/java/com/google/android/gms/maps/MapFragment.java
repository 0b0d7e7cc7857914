// Stand-in for the Google Maps SDK class MapFragment: a platform fragment holding one in-memory map.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mMap.createView(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        mMap.getMapAsync(callback);
    }
}
