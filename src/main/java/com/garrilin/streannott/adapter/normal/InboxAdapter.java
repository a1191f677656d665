/*
 * Shows notifications as striped rows, with bold white text for unread items and grey text for the
 * rest. Each row's foreground wrapper can be dragged left to shrink its width and uncover a delete
 * control behind it. On release the row snaps either to the open width or back to full width, and
 * a release with almost no movement counts as a tap passed to onItemClick. Delete sends a remove
 * request and drops the item only when the server reports success. Rows whose group matches the id
 * given at construction fire the arrow callback on their own when drawn.
 */
package com.garrilin.streannott.adapter.normal;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.user.NotificationDTO;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InboxAdapter extends ArrayAdapter<NotificationDTO> {

    private final Context context;
    private final OnItemClickListener mCallback;
    /**
     * Group id to open on display; null or empty turns the automatic arrow click off.
     */
    private final String notificationGroupId;

    public InboxAdapter(Context context, OnItemClickListener mCallback, String notificationGroupId) {
        super(context, 0);

        this.context = context;
        this.mCallback = mCallback;
        this.notificationGroupId = notificationGroupId;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position turns off the list's own item selection and clicks,
        // so rows react only through the listeners set in getView.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotificationDTO item = getItem(position);

        Logger.log("InboxAdapter " + item.toString());

        final ViewHolder holder;

        // View recycling: a new row inflates the layout once and keeps its ViewHolder in the tag,
        // while a recycled row reuses it. Every property below must therefore be set on each call,
        // to overwrite the previous item's state.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_inbox, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Even positions get the light stripe and odd ones the dark; e.g. rows 0, 1, 2 are light,
        // dark, light.
        if (position % 2 == 0) {
            holder.item_inbox_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
        } else {
            holder.item_inbox_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
        }
        // The message text is filled in but kept hidden, so only the title and time show.
        holder.item_inbox_message.setVisibility(View.GONE);
        holder.item_inbox_message.setText(item.getMessage());
        holder.item_inbox_title.setText(item.getTitle());

        holder.item_inbox_time.setText(DateTimeParser.parseStartTimeyyyyMMddHHmmAMPM(item.getSentDate()));
        // Only the exact status "unread" gets the bold white style; null or any other status is
        // drawn as read. Both branches set each style, since a recycled row may carry the other
        // one.
        if (item.getStatus() != null && item.getStatus().equals("unread")) {
            holder.item_inbox_title.setTypeface(null, Typeface.BOLD);
            holder.item_inbox_time.setTypeface(null, Typeface.BOLD);
            holder.item_inbox_time.setTextColor(Color.WHITE);
            holder.item_inbox_message.setTextColor(Color.WHITE);
            holder.item_inbox_title.setTextColor(Color.WHITE);
        } else {
            holder.item_inbox_title.setTypeface(null, Typeface.NORMAL);
            holder.item_inbox_time.setTypeface(null, Typeface.NORMAL);
            holder.item_inbox_title.setTextColor(Color.GRAY);
            holder.item_inbox_message.setTextColor(Color.GRAY);
            holder.item_inbox_time.setTextColor(Color.GRAY);
        }
        final View finalView = convertView;
        holder.item_inbox_arrow_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null instead of the item, so the receiver gets only the view and
                // position.
                mCallback.onItemArrowClick(finalView, position, null);
            }
        });
        holder.item_inbox_wrapper.setOnTouchListener(new View.OnTouchListener() {
            // Gesture state for each row: the finger's x at press, the list's measured width when
            // this listener is created, and how far the row was already shrunk at press.
            float initialX;
            int width = parent.getMeasuredWidth();
            int widthDif = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = event.getX();
                        // widthDif keeps any existing shrink, so a drag continues from an open row
                        // instead of jumping back to full width.
                        widthDif = width - v.getMeasuredWidth();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Only leftward motion resizes the row; e.g. with width 1000, widthDif 0
                        // and a press at x 800, moving to x 650 sets the width to 1000 - 150 - 0 =
                        // 850.
                        if (initialX > event.getX() - widthDif) {
                            v.getLayoutParams().width = (int) (width - (initialX - event.getX()) - widthDif);
                            v.requestLayout();
                        }
                        return true;
                    case MotionEvent.ACTION_UP:

                        // If the uncovered gap is at least the delete control's width, the row
                        // snaps so that exactly that control shows; otherwise it springs back to
                        // full width.
                        if ((width - v.getWidth()) >= holder.item_delete.getWidth()) {
                            setWidthAnimation(v, width - holder.item_delete.getWidth());
                            // v.getWidth() still holds the width from before the snap here, so on
                            // an open row a gap from the delete width to 9 px more counts as a
                            // tap; e.g. delete width 200 and gap 205 call onItemClick.
                            if ((width - v.getWidth()) < holder.item_delete.getWidth() + 10) {
                                mCallback.onItemClick(finalView, position, item);
                            }
                        } else {
                            // On a closed row, a gap under 10 px means the finger barely moved, so
                            // the release is a tap; e.g. a 4 px drift calls onItemClick, while a
                            // 40 px drag only springs back.
                            if ((width - v.getWidth()) < 10) {
                                mCallback.onItemClick(finalView, position, item);
                            }
                            setWidthAnimation(v, width);
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:

                        // Cancel snaps by the same rule as release but never counts as a tap.
                        if ((width - v.getWidth()) >= holder.item_delete.getWidth()) {
                            setWidthAnimation(v, width - holder.item_delete.getWidth());
                        } else {
                            setWidthAnimation(v, width);
                        }
                        return true;
                }

                return false;
            }
        });
        // Match-parent params restore full width, so a recycled row does not keep the width from
        // an earlier swipe.
        holder.item_inbox_wrapper.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        holder.item_delete_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request carries both tokens from preferences and the item id; Retrofit on
                // Android delivers the callback on the main thread, where the adapter may be
                // changed.
                AppController.getInstance().getApiInterface()
                        .removeNotification(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), item.getId())
                        .enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                if (response.isSuccessful()) {
                                    // The item leaves the list only after a successful HTTP
                                    // status; on any error it stays.
                                    remove(item);
                                    notifyDataSetChanged();
                                } else {
                                    // A status outside 2xx and a network failure both show the
                                    // same server-error toast.
                                    Toast.makeText(AppController.getInstance(),
                                            AppController.getInstance().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                Toast.makeText(AppController.getInstance(),
                                        AppController.getInstance().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });

        // Runs inside getView, so the arrow callback fires each time a matching row is drawn,
        // including when it scrolls back into view. Items need a non-null group id whenever
        // notificationGroupId is set.
        if (!TextUtils.isEmpty(notificationGroupId) && item.getGroupId().equals(notificationGroupId)) {
            holder.item_inbox_arrow_image.performClick();
        }
        return convertView;
    }

    /**
     * Animates the row's layout width from its current measured width to toWidth over 120 ms,
     * writing new layout params on each frame so the row resizes in place.
     */
    private void setWidthAnimation(final View view, int toWidth) {
        ValueAnimator anim = ValueAnimator.ofInt(view.getMeasuredWidth(), toWidth);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = val;
                view.setLayoutParams(layoutParams);
            }
        });
        anim.setDuration(120);
        anim.start();
    }

    public static void clickNotification(String id) {

    }

    /**
     * Caches each row's child views, so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        private final LinearLayout item_inbox_wrapper;
        private final TextView item_inbox_title;
        private final TextView item_inbox_message;
        private final TextView item_inbox_time;
        private final FrameLayout item_delete_wrapper;
        private final TextView item_delete;
        private final ImageView item_inbox_arrow_image;

        public ViewHolder(View convertView) {
            item_inbox_wrapper = (LinearLayout) convertView.findViewById(R.id.item_inbox_wrapper);
            item_inbox_title = (TextView) convertView.findViewById(R.id.item_inbox_title);
            item_inbox_message = (TextView) convertView.findViewById(R.id.item_inbox_message);
            item_inbox_time = (TextView) convertView.findViewById(R.id.item_inbox_time);
            item_delete_wrapper = (FrameLayout) convertView.findViewById(R.id.item_delete_wrapper);
            item_delete = (TextView) convertView.findViewById(R.id.item_delete);
            item_inbox_arrow_image = (ImageView) convertView.findViewById(R.id.item_inbox_arrow_image);
        }
    }
    /**
     * Implemented by the host; onItemClick receives the NotificationDTO, while onItemArrowClick
     * receives null.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, Object o);

        void onItemArrowClick(View view, int position, Object o);
    }

}
