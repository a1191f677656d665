package com.garrilin.streannott.application_layout;

import androidx.fragment.app.Fragment;

/**
 * Inline player shown inside the application layout; AppLayoutFragment.closePlayer() removes it by TAG.
 */
public class PartAppLayoutPlayerFragment extends Fragment {
    /**
     * Fragment tag by which AppLayoutFragment.closePlayer() finds the player; it must stay unique.
     */
    public static final String TAG = "PartAppLayoutPlayerFragment";
}
