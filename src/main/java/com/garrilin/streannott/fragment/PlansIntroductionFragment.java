package com.garrilin.streannott.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.garrilin.streannott.R;

/**
 * Shop introduction shown before the plans. Its button asks the host, which must implement
 * Interactor, to load and show the plans.
 */
public class PlansIntroductionFragment extends Fragment {

    private Interactor mInteractor;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException at attach when the host does not implement
        // Interactor, rather than failing later on a tap.
        mInteractor = (Interactor) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plans_introduction, container, false);
        // The view is inflated without attaching (false) because the fragment manager adds it to
        // the container.
        view.findViewById(R.id.plans_introduction_explore).setOnClickListener(v -> mInteractor.explorePlansClicked());
        return view;
    }

    public interface Interactor {
        void explorePlansClicked();
    }
}
