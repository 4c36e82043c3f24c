/*
 * Stand-in for part of the Naver map SDK (not on Maven Central; a renderer), with only the
 * members this app calls. Nothing is drawn: objects keep what the app sets so a run can read it.
 */
package com.naver.maps.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/** Hands its NaverMap to each callback once the fragment's view exists. */
public class MapFragment extends Fragment {
    private final NaverMap naverMap = new NaverMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private boolean ready;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ready = true;
        for (OnMapReadyCallback callback : new ArrayList<>(pending)) {
            callback.onMapReady(naverMap);
        }
        pending.clear();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (ready) {
            requireView().post(() -> callback.onMapReady(naverMap));
        } else {
            pending.add(callback);
        }
    }
}
