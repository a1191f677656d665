package com.garrilin.streannott.fragment;

import androidx.fragment.app.Fragment;

/**
 * A fragment that gets the back press first; its host is told which one is selected.
 */
public abstract class BackHandledFragment extends Fragment {

    /** Returns true when the back press was consumed. */
    public abstract boolean onBackPressed();

    public interface BackHandlerInterface {
        /**
         * The host implements this; a fragment passes itself so the host knows whose onBackPressed
         * to call.
         */
        void setSelectedFragment(BackHandledFragment backHandledFragment);
    }
}
