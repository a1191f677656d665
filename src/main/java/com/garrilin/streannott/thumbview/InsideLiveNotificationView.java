/*
 * Banner that stays hidden until showNotification fills in its text, stream id, image and follow
 * state and shows it. The follow button flips the local flag, relabels itself and reports the new
 * state to the host; the close button hides the banner and reports the removal. The constructor
 * casts the context to InsideLiveCallback, so a host that does not implement it fails there with a
 * ClassCastException.
 */
package com.garrilin.streannott.thumbview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;

/**
 * Banner announcing a live Inside Live stream: its image and text, a follow toggle and a close
 * button. Hidden until showNotification; the context (the screen) must implement
 * InsideLiveCallback.
 */
public class InsideLiveNotificationView extends FrameLayout {

    private final InsideLiveCallback mCallback;
    private final ImageView mImage;
    private final TextView mText;
    private final Button mFollowButton;
    private String mStreamingId;
    private boolean mFollowed;

    public InsideLiveNotificationView(Context context) {
        super(context);
        mCallback = (InsideLiveCallback) context;
        LayoutInflater.from(context).inflate(R.layout.view_inside_live_notification, this);
        mImage = findViewById(R.id.inside_live_notification_image);
        mText = findViewById(R.id.inside_live_notification_text);
        mFollowButton = findViewById(R.id.inside_live_notification_follow);
        mFollowButton.setOnClickListener(v -> {
            // The flag flips before the callback runs, so the host receives the new state: a
            // banner shown with followed false sends true on the first tap.
            mFollowed = !mFollowed;
            updateFollowButton();
            // The banner does not know the streamer, so no streamer id is passed.
            mCallback.onFollowStatusChanged(mFollowed, mStreamingId, null);
        });
        findViewById(R.id.inside_live_notification_close).setOnClickListener(v -> {
            // Hiding happens before the host is told, so the banner is gone whatever the callback
            // does.
            hideView();
            mCallback.onRemoved();
        });
        setVisibility(GONE);
    }

    public void showNotification(String text, String streamingId, String imageUrl, boolean followed) {
        mText.setText(text);
        mStreamingId = streamingId;
        mFollowed = followed;
        updateFollowButton();
        // A null or empty URL skips loading, and nothing clears mImage, so any image from an
        // earlier call stays shown.
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.get().load(imageUrl).into(mImage);
        }
        setVisibility(VISIBLE);
    }

    public void hideView() {
        setVisibility(GONE);
    }

    private void updateFollowButton() {
        mFollowButton.setText(mFollowed ? R.string.inside_live_unfollow : R.string.inside_live_follow);
    }

    public interface InsideLiveCallback {
        void onRemoved();

        void onFollowStatusChanged(boolean followed, String streamingId, String streamerId);
    }
}
