/*
 * Shows a mini controller for media cast to a remote device, with title, subtitle, thumbnail, play
 * and pause, 30-second seeks and a progress bar. The controller is visible only while the cast
 * state machine reports CONNECTED. onCreateView binds the views, wires the buttons, draws the
 * current state once, and builds four observers. These observers keep the views in step with the
 * cast state and with the media launcher's play state, progress and stream start. onDetach
 * unregisters the observers and onAttach registers again those that already exist, so they follow
 * the fragment's attachment.
 */
package com.garrilin.streannott.samsungcast;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class SamsungCastMiniControllerFragment extends Fragment {

    private ImageView rewind;
    private ImageView play;
    private ImageView pause;
    private ImageView ff;
    private ImageView cast;
    private ImageView icon;
    private ProgressBar progress;

    private LinearLayout container_all;

    private TextView title_view;
    private TextView subtitle_view;

    /**
     * All four are null until the first onCreateView, and onAttach and onDetach skip any that are
     * null.
     */
    private CastStateObserver castStateMachineObserver;
    private OnProgressStateObserver onProgressUpdateObserver;
    private OnStreamingStartedObserver onStreamingStartedObserver;
    private OnPlayerStateChangedObserver onPlayerStateObserver;

    /**
     * Application context taken in onCreate; every media launcher call in this fragment passes it.
     */
    private Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getContext() != null) {
            mContext = getContext().getApplicationContext();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_samsung_cast_mini_controller, container, false);

        init(view);

        return view;
    }

    private View init(View view) {

        rewind = view.findViewById(R.id.rewind);
        play = view.findViewById(R.id.play);
        pause = view.findViewById(R.id.pause);
        ff = view.findViewById(R.id.ff);
        cast = view.findViewById(R.id.cast);
        icon = view.findViewById(R.id.icon);
        progress = view.findViewById(R.id.progress);

        container_all = view.findViewById(R.id.container_all);

        title_view = view.findViewById(R.id.title_view);
        subtitle_view = view.findViewById(R.id.subtitle_view);

        // Listeners and the first drawing come before the observers, so the views show the current
        // state even before any event arrives.
        setOnClickListeners();

        setViews();

        createObservers();

        return view;
    }

    private void setViews() {
        // The container is only hidden here; it is made visible again only by the cast state
        // observer.
        if (CastStateMachineSingleton.getInstance().getCurrentCastState() != CastStates.CONNECTED) {
            container_all.setVisibility(View.GONE);
        }

        setTitlesAndImages();

        // Whatever the launcher returns goes straight to setPlayButtons, where null means the
        // spinner is shown instead of either button.
        setPlayButtons(MediaLauncherSingleton.getInstance(mContext).isVideoPlayerPlaying());
    }

    private void createObservers() {

        // Each observer is kept in a field so the same instance can be removed in onDetach and
        // registered again in onAttach. A view created again replaces them, so the earlier ones
        // are removed first; else they stay registered after onDetach and keep this fragment.
        if (castStateMachineObserver != null) {
            CastStateMachineSingleton.getInstance().removeObserver(castStateMachineObserver);
            MediaLauncherSingleton.getInstance(mContext).removeObserver(onProgressUpdateObserver);
            MediaLauncherSingleton.getInstance(mContext).removeObserver(onStreamingStartedObserver);
            MediaLauncherSingleton.getInstance(mContext).removeObserver(onPlayerStateObserver);
        }
        // isPlaying is passed on as is, so a null value from the launcher also shows the spinner.
        onPlayerStateObserver = isPlaying -> setPlayButtons(isPlaying);

        MediaLauncherSingleton.getInstance(mContext).registerObserver(onPlayerStateObserver);

        castStateMachineObserver = state -> {
            if (state == CastStates.CONNECTED) {
                container_all.setVisibility(View.VISIBLE);
            } else {
                container_all.setVisibility(View.GONE);
            }
        };

        CastStateMachineSingleton.getInstance().registerObserver(castStateMachineObserver);

        // setMax comes first because ProgressBar clamps progress to the current max. With an old
        // max of 100, setting progress 5000 first would store 100, and raising the max to 10000
        // afterwards would leave it at 100.
        onProgressUpdateObserver = (currentProgress, maxProgress) -> {
            progress.setMax(maxProgress);
            progress.setProgress(currentProgress);
        };

        MediaLauncherSingleton.getInstance(mContext).registerObserver(onProgressUpdateObserver);

        // Title, subtitle and thumbnail are read again when a new stream starts, since setViews
        // reads them only once.
        onStreamingStartedObserver = () -> {
            setTitlesAndImages();
        };

        MediaLauncherSingleton.getInstance(mContext).registerObserver(onStreamingStartedObserver);
    }

    private void setOnClickListeners() {
        // Seeks to the current progress minus 30 * 1000, so 95000 becomes 65000. A progress below
        // 30000 gives a negative target, which is passed to seekTo as is.
        rewind.setOnClickListener(v -> MediaLauncherSingleton.getInstance(mContext).seekTo(MediaLauncherSingleton.getInstance(mContext).getCurrentProgress() - 30 * 1000));
        play.setOnClickListener(v -> MediaLauncherSingleton.getInstance(mContext).play());
        pause.setOnClickListener(v -> MediaLauncherSingleton.getInstance(mContext).pause());
        ff.setOnClickListener(v -> MediaLauncherSingleton.getInstance(mContext).seekTo(MediaLauncherSingleton.getInstance(mContext).getCurrentProgress() + 30 * 1000));
        // Shows the connected device's info, passing null for the two remaining arguments.
        cast.setOnClickListener(v -> SamsungCastUtil.displayConnectedDeviceInfo(getContext(), null, null));
    }

    /**
     * Three states: null hides both buttons and shows the progress bar, true shows pause, and
     * false shows play.
     */
    private void setPlayButtons(Boolean isPlaying) {
        if (isPlaying == null) {
            pause.setVisibility(View.GONE);
            play.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
        } else if (isPlaying) {
            pause.setVisibility(View.VISIBLE);
            play.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
        } else {
            pause.setVisibility(View.GONE);
            play.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
        }
    }

    private void setTitlesAndImages() {
        title_view.setText(MediaLauncherSingleton.getInstance(mContext).getTitle());
        subtitle_view.setText(MediaLauncherSingleton.getInstance(mContext).getSubtitle());
        // Picasso loads the launcher's thumbnail into the icon view.
        Picasso.get().load(MediaLauncherSingleton.getInstance(mContext).getThumbnail()).into(icon);
    }

    @Override
    public void onAttach(Context context) {
        // super.onAttach receives the context returned by Helper.changeLocale for the saved
        // language, not the original context.
        context = Helper.changeLocale(context, SharedPreferencesHelper.getSelectedLanguage(context));
        super.onAttach(context);
        // onAttach runs before onCreate and onCreateView, so on the first attach every observer is
        // null and nothing registers here. Only a later attach of the same instance registers them
        // again.
        if (castStateMachineObserver != null) {
            CastStateMachineSingleton.getInstance().registerObserver(castStateMachineObserver);
        }

        if (onProgressUpdateObserver != null) {
            MediaLauncherSingleton.getInstance(mContext).registerObserver(onProgressUpdateObserver);
        }

        if (onStreamingStartedObserver != null) {
            MediaLauncherSingleton.getInstance(mContext).registerObserver(onStreamingStartedObserver);
        }

        if (onPlayerStateObserver != null) {
            MediaLauncherSingleton.getInstance(mContext).registerObserver(onPlayerStateObserver);
        }
    }

    @Override
    public void onDetach() {
        // Each observer registered in onAttach or createObservers is removed here, so none stays
        // registered while the fragment is detached.
        super.onDetach();

        if (castStateMachineObserver != null) {
            CastStateMachineSingleton.getInstance().removeObserver(castStateMachineObserver);
        }

        if (onProgressUpdateObserver != null) {
            MediaLauncherSingleton.getInstance(mContext).removeObserver(onProgressUpdateObserver);
        }

        if (onStreamingStartedObserver != null) {
            MediaLauncherSingleton.getInstance(mContext).removeObserver(onStreamingStartedObserver);
        }

        if (onPlayerStateObserver != null) {
            MediaLauncherSingleton.getInstance(mContext).removeObserver(onPlayerStateObserver);
        }
    }
}
