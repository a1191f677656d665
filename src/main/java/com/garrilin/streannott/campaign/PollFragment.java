/*
 * Shows one in-app poll: its question, an optional sponsor image and a list of answers the viewer
 * taps to vote, with animated percentage bars once results are shown. The poll arrives serialized
 * in the arguments, and onCreateView builds the views, starts a 20-second dismiss timer and
 * installs PollAdapter, whose rows are styled by the two setStyle overloads. A tap sends the vote
 * through answerQuestion; the server's reply replaces mPoll, may recompute percentages, restyles
 * visible rows through updateData and schedules destroy, which notifies the parent fragment
 * through PollListener. The flags mIsClickable, mIsClicked and mIsProgressShown and the shared
 * handler carry state across these steps.
 */
package com.garrilin.streannott.campaign;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.campaign.inside_poll.model.Poll;
import com.garrilin.streannott.campaign.inside_poll.model.PollInfo;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.ViewBackgroundHelper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class PollFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the Poll and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String TAG = PollFragment.class.getSimpleName();
    /**
     * Milliseconds before an untouched poll dismisses itself: 20 seconds, restarted by each
     * successful vote.
     */
    private static final long POLL_TIME = 20000L;

    private Poll mPoll;
    private RecyclerView mRv;
    private PollListener mListener;
    private TextView mPollVotersTv;
    /**
     * Cleared while a progress bar animates so taps are ignored. It is set back only by the
     * animation's onComplete, for polls that still accept repeated votes.
     */
    private boolean mIsClickable = true;
    /**
     * Becomes true the first time a progress bar is animated and is never reset here, so from then
     * on setStyle uses the "results" layout (start-aligned text, bar colour showing through).
     */
    private boolean mIsProgressShown;
    /**
     * Set on the first accepted tap and never cleared; together with the poll's one-time and
     * dismiss flags it decides whether later taps are allowed.
     */
    private boolean mIsClicked;
    /**
     * Visible text of the last tapped answer; rows are matched against it by text, not id, to
     * decide which is styled as active.
     */
    private String mLastChoosenAnswer;
    /**
     * Bound to the looper of the thread that creates the fragment; every reschedule first clears
     * all its pending callbacks, so at most one dismiss is queued at a time.
     */
    private Handler mHandler = new Handler();

    /**
     * Factory that stores the Poll as a Serializable argument so it survives fragment re-creation.
     */
    public static PollFragment newInstance(Poll param1) {
        PollFragment fragment = new PollFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mPoll stays null and onCreateView would fail on its first use.
        if (getArguments() != null) {
            mPoll = (Poll) getArguments().getSerializable(ARG_PARAM1);
        }
        // The listener is taken only from a parent fragment; when hosted directly by an activity
        // mListener stays null, so the timer and destroy do nothing.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof PollFragment.PollListener) {
                mListener = (PollFragment.PollListener) getParentFragment();
            } else {
                throw new RuntimeException(getParentFragment().toString()
                        + " must implement OnFragmentInteractionListener");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poll, container, false);
        return init(view);
    }

    /**
     * Looks up the views, then fills them in order; the dismiss timer starts before any data is
     * bound, so the 20 seconds count from view creation.
     */
    private View init(View view) {
        mRv = view.findViewById(R.id.poll_rv);
        TextView question = view.findViewById(R.id.poll_question);
        RelativeLayout wrapper = view.findViewById(R.id.poll_wrapper);
        ImageView image = view.findViewById(R.id.poll_img);
        mPollVotersTv = view.findViewById(R.id.poll_voters);

        restartDismissTimer();

        setImage(image);
        setQuestion(question);
        setBackground(wrapper);
        populateData();
        setTotalVoters();

        return view;
    }

    /**
     * Drops any pending dismiss (including the 1 s or 5 s ones posted after a vote) and posts a
     * fresh 20-second one that only fires while a listener is attached.
     */
    private void restartDismissTimer() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(() -> {
            if (mListener != null) {
                destroy();
            }
        }, POLL_TIME);
    }

    /**
     * Assigns each answer an integer percentage and distributes the rounding leftover so the total
     * reaches 100. Example with votes 1, 1, 1 (total 3): each gets 100/3 = 33 with remainder 1,
     * sum 99, so one extra point goes to the first answer after sorting, giving 34, 33, 33. A
     * total of zero would make the integer division throw ArithmeticException.
     */
    private void calculatePercentages() {
        int totalVoters = mPoll.getTotalVoters();
        int sum = 0;
        for (PollInfo info : mPoll.getPollAnswer()) {
            // Integer division already truncates, so the value passed to Math.round is the floor;
            // the remainder kept by setRest ranks who gets the leftover points.
            info.setPercentage(Math.round(info.getVoters() * 100 / totalVoters));
            info.setRest(info.getVoters() * 100 % totalVoters);
            sum += info.getPercentage();
        }

        List<PollInfo> sorted = new ArrayList<>(mPoll.getPollAnswer());
        // Largest remainder first; Collections.sort is stable, so answers with equal remainders
        // keep their original order.
        Collections.sort(sorted, (a, b) -> Float.compare(b.getRest(), a.getRest()));

        // Each missing point goes to one answer, in remainder order, and is copied onto the answer
        // with the same id in the poll's own list.
        for (int i = 0; i < 100 - sum; i++) {
            sorted.get(i).setPercentage(sorted.get(i).getPercentage() + 1);
            for (PollInfo info : mPoll.getPollAnswer()) {
                if (sorted.get(i).getId().equals(info.getId())) {
                    info.setPercentage(sorted.get(i).getPercentage());
                }
            }
        }
    }

    /**
     * Overlay polls inside the live player get a three-column grid; all other cases get a vertical
     * list. Called again after a vote when results must appear and no bar has animated yet, which
     * replaces the adapter and rebinds every row.
     */
    private void populateData() {

        RecyclerView.LayoutManager layoutManager;
        if (mPoll.isOverlay() && Objects.requireNonNull(getContext()).toString().contains(LivePlayerWithAdsActivity.class.getSimpleName())) {
            layoutManager = new GridLayoutManager(getContext(), 3);
            // Puts the sponsor tile second, so in a three-item row it sits in the middle; the
            // tile's null id is what the overlay binding and styling use to recognise it.
            mPoll.getPollAnswer().add(1, createSponsorImagePollAnswer());
            if (mPoll.getPollAnswer().size() > 2) {
                // Keeps at most the first three entries, one grid row, in a list of their own: the
                // poll stays serializable in the fragment's arguments.
                mPoll.setPollAnswer(new ArrayList<>(mPoll.getPollAnswer().subList(0, 3)));
            }
        } else {
            layoutManager = new LinearLayoutManager(getContext());
        }

        mRv.setLayoutManager(layoutManager);

        mRv.setAdapter(new PollAdapter());
    }

    /**
     * Builds the fake answer for the sponsor tile. Its answer field holds an image URL, the poll's
     * sponsor image or else the reseller logo, and its voter count is random in 500..1999
     * (nextInt(1500) gives 0..1499, plus 500).
     */
    private PollInfo createSponsorImagePollAnswer() {
        PollInfo pollInfo = new PollInfo();
        String adImage = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller().getLogo();

        if (!TextUtils.isEmpty(mPoll.getSponsorImage())) {
            pollInfo.setAnswer(mPoll.getSponsorImage());
        } else {
            pollInfo.setAnswer(adImage);
        }

        pollInfo.setId(null);
        pollInfo.setVoters(new Random().nextInt(1_500) + 500);
        pollInfo.setPercentage(0);

        return pollInfo;
    }

    /**
     * Loads the sponsor image, or the launcher icon when none is set. A wider-than-tall image is
     * limited to a 200-pixel height, centred, once Picasso has decoded it.
     */
    private void setImage(ImageView image) {
        if (!TextUtils.isEmpty(mPoll.getSponsorImage())) {
            Picasso.get().load(mPoll.getSponsorImage()).into(image, new Callback() {
                @Override
                public void onSuccess() {
                    if (image.getDrawable().getIntrinsicWidth() > image.getDrawable().getIntrinsicHeight()) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 200);
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        image.setLayoutParams(layoutParams);
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            });
        } else {
            Picasso.get().load(R.mipmap.ic_launcher).into(image);
        }

        // In the live-player overlay the header image is hidden because the sponsor appears as a
        // grid tile instead.
        if (mPoll.isOverlay() && Objects.requireNonNull(getContext()).toString().contains(LivePlayerWithAdsActivity.class.getSimpleName())) {
            image.setVisibility(View.GONE);
        }
    }

    /**
     * Animates a row's bar and label from the current progress to the answer's percentage,
     * disabling taps until it finishes.
     */
    private void setProgress(ViewHolder holder, PollInfo item) {
        Log.d(TAG, "setProgress: " + item.getAnswer());
        mIsClickable = false;

        if (!mIsProgressShown) {
            mIsProgressShown = true;
        }

        boolean isNegative = false;

        int prev = holder.progress.getProgress();

        // Step count for the animation. Rising from 0 to 40 gives 40, then 41 so both ends are
        // emitted (0..40) at 100 - 41 = 59 ms apart. Falling from 60 to 40 gives 20 steps of 80
        // ms, each lowering the bar by one, ending at 40. An unchanged value still emits once.
        int duration = item.getPercentage() - prev;
        if (duration < 0) {
            duration *= -1;
            isNegative = true;
        } else {
            duration++;
        }

        boolean finalIsNegative = isNegative;
        // Ticks arrive on the main thread, so views can be changed directly in onNext.
        Observable.intervalRange(prev, duration, 0, 100 - duration, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Long aLong) {
                // When falling, the emitted value is ignored and the bar's current value minus one
                // is used instead.
                aLong = finalIsNegative ? holder.progress.getProgress() - 1 : aLong;
                holder.text.setText(aLong + "%  " +item.getAnswer());
                holder.text.setGravity(Gravity.CENTER);
                setStyle(holder);
                holder.progress.setProgress(aLong.intValue());
                holder.progress.requestLayout();
                holder.text.requestLayout();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                // Taps come back only for polls that still accept votes and allow more than one,
                // and only after the viewer has voted.
                if (mPoll.isAcceptingVotes() && !mPoll.isOneTimeVote()) {
                    if (mIsClicked) {
                        mIsClickable = true;
                    }
                }
            }
        });
    }

    /**
     * Styles a list row in one of three ways. Active means the row's text equals the last chosen
     * answer, unless results are shown after a vote and the row is not the most voted. The second
     * branch gives the most voted row the active look after a vote, even if it was not chosen.
     * Everything else is inactive. A colour string that fails to parse leaves that part of the
     * row's previous style unchanged.
     */
    private void setStyle(ViewHolder holder) {

        boolean isActive = (!mPoll.isShowResultsAfterVote() || !mIsClicked || isTopRated(holder.item))
                && mLastChoosenAnswer != null && mLastChoosenAnswer.equals(holder.item.getAnswer());

        if (isActive) { // active
            try {
                // Once bars are showing, the row background takes the poll background colour so
                // the coloured progress fill carries the highlight; the inner try lets the text
                // alignment still change if that colour fails to parse.
                if (mIsProgressShown) {
                    try {
                        ViewBackgroundHelper.setRoundedBackground(holder.wrapper, Color.parseColor(mPoll.getPollBackgroundColor()), getContext());
                    } catch (Exception e) {
                    }
                    holder.text.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                } else {
                    ViewBackgroundHelper.setRoundedBackground(holder.wrapper, Color.parseColor(mPoll.getActiveButtonBackgroundColor()), getContext());
                    holder.text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }
                holder.progress.getProgressDrawable().setColorFilter(Color.parseColor(mPoll.getActiveButtonBackgroundColor()), PorterDuff.Mode.SRC_ATOP);
            } catch (Exception ignored) {
            }

            try {
                holder.text.setTextColor(Color.parseColor(mPoll.getActiveButtonFontColor()));
            } catch (Exception ignored) {
            }

            holder.text.setTextSize(mPoll.getActiveButtonFontSize());
        } else if (mPoll.isShowResultsAfterVote() && mIsClicked && isTopRated(holder.item)) {
            try {
                if (mIsProgressShown) {
                    try {
                        ViewBackgroundHelper.setRoundedBackground(holder.wrapper, Color.parseColor(mPoll.getPollBackgroundColor()), getContext());
                    } catch (Exception e) {
                    }
                    holder.text.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                } else {
                    ViewBackgroundHelper.setRoundedBackground(holder.wrapper, Color.parseColor(mPoll.getActiveButtonBackgroundColor()), getContext());
                    holder.text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }
                holder.progress.getProgressDrawable().setColorFilter(Color.parseColor(mPoll.getActiveButtonBackgroundColor()), PorterDuff.Mode.SRC_ATOP);
            } catch (Exception ignored) {
            }

            try {
                holder.text.setTextColor(Color.parseColor(mPoll.getActiveButtonFontColor()));
            } catch (Exception ignored) {
            }

            holder.text.setTextSize(mPoll.getActiveButtonFontSize());
        } else { // inactive
            try {
                if (mIsProgressShown) {
                    // A colour value of 0 is fully transparent, so inactive rows show only their
                    // bar over the poll background.
                    ViewBackgroundHelper.setRoundedBackground(holder.wrapper, 0, getContext());
                    holder.text.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                } else {
                    ViewBackgroundHelper.setRoundedBackground(holder.wrapper, Color.parseColor(mPoll.getInactiveButtonBackgroundColor()), getContext());
                    holder.text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }
            } catch (Exception ignored) {
            }

            try {
                holder.progress.getProgressDrawable().setColorFilter(Color.parseColor(mPoll.getInactiveButtonBackgroundColor()), PorterDuff.Mode.SRC_ATOP);
            } catch (Exception ignored) {
            }

            try {
                holder.text.setTextColor(Color.parseColor(mPoll.getInactiveButtonFontColor()));
            } catch (Exception ignored) {
            }

            holder.text.setTextSize(mPoll.getInactiveButtonFontSize());
        }
    }

    /**
     * Finds the answer with the most voters; with strict greater-than, the first of several tied
     * answers wins. Returns false for an empty list and otherwise compares ids, so the sponsor
     * tile's null id would fail here.
     */
    private boolean isTopRated(PollInfo pollInfo) {
        PollInfo top = null;
        for (PollInfo info : mPoll.getPollAnswer()) {
            if (top == null || info.getVoters() > top.getVoters()) {
                top = info;
            }
        }

        if (top == null) return false;
        return pollInfo.getId().equals(top.getId());
    }

    /**
     * Styles a grid card: the sponsor tile (null id) becomes flat and transparent so only its
     * image shows, and the others switch between active and inactive colours by matching the
     * chosen answer's text.
     */
    private void setStyle(ViewHolderOverlay holder) {
        if (holder.item.getId() == null) {
            try {
                holder.cardView.setCardBackgroundColor(Color.TRANSPARENT);
                holder.cardView.setCardElevation(0f);
            } catch (Exception ignored) {
            }

        } else {
            if (mLastChoosenAnswer != null && mLastChoosenAnswer.equals(holder.item.getAnswer())) { //active
                try {
                    holder.cardView.setCardBackgroundColor(Color.parseColor(mPoll.getActiveButtonBackgroundColor()));
                } catch (Exception ignored) {
                }
                try {
                    holder.text.setTextColor(Color.parseColor(mPoll.getActiveButtonFontColor()));
                } catch (Exception ignored) {
                }

                holder.text.setTextSize(mPoll.getActiveButtonFontSize());
            } else { //inactive
                try {
                    holder.cardView.setCardBackgroundColor(Color.parseColor(mPoll.getInactiveButtonBackgroundColor()));
                } catch (Exception ignored) {
                }
                try {
                    holder.text.setTextColor(Color.parseColor(mPoll.getInactiveButtonFontColor()));
                } catch (Exception ignored) {
                }

                holder.text.setTextSize(mPoll.getInactiveButtonFontSize());
            }
        }
    }

    /**
     * Hides the vote count when the poll disables it, when nobody has voted yet, or in the
     * live-player overlay; otherwise shows "N votes" with the localised word.
     */
    private void setTotalVoters() {
        if (!mPoll.isShowVoters() || mPoll.getTotalVoters() == 0 || (mPoll.isOverlay() && Objects.requireNonNull(getContext()).toString().contains(LivePlayerWithAdsActivity.class.getSimpleName()))) {
            mPollVotersTv.setVisibility(View.GONE);
        } else {
            String votes = mPoll.getTotalVoters() + " " + getResources().getString(R.string.votes);
            mPollVotersTv.setText(votes);
        }
    }


    /**
     * Keeps the colour's RGB and scales its alpha to 80%, so an opaque colour gets alpha round(255
     * × 0.8) = 204.
     */
    private int adjustAlpha(int color) {
        float factor = 0.8f;
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * The overlay uses a slightly transparent rounded background over the video; elsewhere the
     * rounded white drawable is tinted with the poll colour. An unparsable colour leaves the
     * wrapper's existing background.
     */
    private void setBackground(ViewGroup wrapper) {
        try {
            if (mPoll.isOverlay() && Objects.requireNonNull(getContext()).toString().contains(LivePlayerWithAdsActivity.class.getSimpleName())) {
                ViewBackgroundHelper.setRoundedBackground(wrapper, adjustAlpha(Color.parseColor(mPoll.getPollBackgroundColor())), getContext());
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.white_round);
                drawable.setColorFilter(Color.parseColor(mPoll.getPollBackgroundColor()), PorterDuff.Mode.SRC);
                wrapper.setBackground(drawable);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Font size is applied before the colour so a bad colour string still leaves the text and size
     * set.
     */
    private void setQuestion(TextView question) {
        question.setText(mPoll.getQuestion());
        question.setTextSize(mPoll.getQuestionFontSize());

        try {
            question.setTextColor(Color.parseColor(mPoll.getQuestionFontColor()));
        } catch (Exception ignored) {
        }
    }

    /**
     * Resets an answer label to plain centred text in the inactive font colour, without a
     * percentage.
     */
    public void setText(TextView askTv, PollInfo item) {
        askTv.setText(item.getAnswer());
        askTv.setGravity(Gravity.CENTER);

        try {
            askTv.setTextColor(Color.parseColor(mPoll.getInactiveButtonFontColor()));
        } catch (Exception ignored) {
        }
    }

    /**
     * Notifies the parent that the poll is finished; after onDetach clears the listener this does
     * nothing.
     */
    public void destroy() {
        if (mListener != null) {
            mListener.pollCompleted();
        }
    }

    @Override
    public void onDetach() {
        // Clearing the listener and every pending callback keeps queued dismissals from reaching a
        // parent the fragment has left.
        super.onDetach();
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Implemented by the parent fragment, which onCreate requires, to learn when the poll should
     * close.
     */
    public interface PollListener {
        void pollCompleted();
    }

    private class PollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The same overlay test as elsewhere, so every row in one adapter gets the same holder
            // type.
            if (mPoll.isOverlay() && parent.getContext().toString().contains(LivePlayerWithAdsActivity.class.getSimpleName())) {
                return new ViewHolderOverlay(LayoutInflater.from(parent.getContext()), parent);
            } else {
                return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FrameLayout wrapper = null;
            if (holder instanceof ViewHolder) {
                ViewHolder answerHolder = (ViewHolder) holder;
                wrapper = answerHolder.wrapper;
                answerHolder.item = mPoll.getPollAnswer().get(position);

                // While votes are open and either results stay hidden or nothing has been chosen,
                // rows are plain buttons with the chosen one in active colours; otherwise they
                // show animated percentage bars.
                if (mPoll.isAcceptingVotes() && (!mPoll.isShowResultsAfterVote() || mLastChoosenAnswer == null)) {
                    setText(answerHolder.text, answerHolder.item);
                    if (mLastChoosenAnswer == null) {
                        ViewBackgroundHelper.setRoundedBackground(answerHolder.wrapper,
                                Color.parseColor(mPoll.getInactiveButtonBackgroundColor()),
                                getContext());
                        answerHolder.text.setTextSize(mPoll.getInactiveButtonFontSize());
                    } else if (mLastChoosenAnswer.equals(answerHolder.item.getAnswer())) {
                        ViewBackgroundHelper.setRoundedBackground(answerHolder.wrapper,
                                Color.parseColor(mPoll.getActiveButtonBackgroundColor()),
                                getContext());
                        answerHolder.text.setTextSize(mPoll.getActiveButtonFontSize());
                    } else {
                        ViewBackgroundHelper.setRoundedBackground(answerHolder.wrapper,
                                Color.parseColor(mPoll.getInactiveButtonBackgroundColor()),
                                getContext());
                        answerHolder.text.setTextSize(mPoll.getInactiveButtonFontSize());
                    }
                } else {
                    setProgress(answerHolder, answerHolder.item);
                }
                setStyle(answerHolder);

            } else if (holder instanceof ViewHolderOverlay) {
                ViewHolderOverlay overlayHolder = (ViewHolderOverlay) holder;
                overlayHolder.item = mPoll.getPollAnswer().get(position);
                wrapper = overlayHolder.wrapper;

                // Real answers show their text; the sponsor tile hides the text and loads the same
                // image chosen in createSponsorImagePollAnswer.
                if (overlayHolder.item.getId() != null) {
                    setText(overlayHolder.text, overlayHolder.item);
                    overlayHolder.text.setVisibility(View.VISIBLE);
                    overlayHolder.sponsor.setVisibility(View.GONE);
                } else {
                    overlayHolder.text.setVisibility(View.GONE);
                    overlayHolder.sponsor.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(mPoll.getSponsorImage())) {
                        Picasso.get().load(mPoll.getSponsorImage()).into(overlayHolder.sponsor);
                    } else {
                        String adImage = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller().getLogo();
                        Picasso.get().load(adImage).into(overlayHolder.sponsor);
                    }
                }

                setStyle(overlayHolder);
            }

            if(wrapper != null) {
                wrapper.setOnClickListener(v -> {
                    // A tap counts only when no bar is animating and, after a first vote, only if
                    // the poll allows repeat votes and does not dismiss after voting.
                    if (mIsClickable && (!mIsClicked || !mPoll.isOneTimeVote()) && (!mIsClicked || !mPoll.isDismissAfterVote())) {
                        // Viewers who skipped sign-in do not vote; inside the live player a
                        // broadcast asks the host to show the registration dialog, and elsewhere
                        // the tap is ignored.
                        if(SharedPreferencesHelper.getLoggedWithSkip()){
                            if(getContext() != null && getContext().toString().contains(LivePlayerWithAdsActivity.class.getSimpleName())) {
                                Intent intent = new Intent("inside_poll_answered");
                                intent.putExtra("showRegisterDialogFromPoll", true);
                                getContext().sendBroadcast(intent);
                            }
                        } else {
                            mIsClicked = true;
                            TextView answerTextTv = v.findViewById(R.id.text);
                            // Once results show, the row reads "NN%  answer".
                            String answerText = answerTextTv.getText().toString().replaceFirst("^\\d+%  ", "");

                            // Every answer whose text equals the tapped text triggers its own vote
                            // request.
                            for (PollInfo info : mPoll.getPollAnswer()) {
                                // Finds the tapped answer by matching its visible text, without
                                // the percentage. The sponsor tile's text view is hidden and never
                                // set, so it gets no match unless its text equals an answer's text.
                                if (answerText.equals(info.getAnswer())) {
                                    mLastChoosenAnswer = answerText;
                                    answerQuestion(info, holder instanceof ViewHolderOverlay);
                                }
                            }
                        }
                    }
                });
            }
        }

        /**
         * Sends the vote on the IO scheduler and handles the reply on the main thread; the reply
         * is a fresh Poll that replaces mPoll. Errors are only logged, and mIsClicked and
         * mLastChoosenAnswer stay set.
         */
        private void answerQuestion(PollInfo info, boolean isOverlay) {
            AppController.getInstance().getApiInterface()
                    .voteInsidePoll(SharedPreferencesHelper.getFullAccessToken(), info.getId(), mPoll.getId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Poll>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            Log.d(TAG, "onSubscribe: ");
                        }

                        @Override
                        public void onNext(Poll poll) {
                            // Resets the 20-second timer first; the branches below may replace it
                            // with a shorter dismissal.
                            restartDismissTimer();
                            mPoll = poll;

                            // The server reply lacks the sponsor tile, so it is reinserted before
                            // restyling, and the overlay closes one second after voting.
                            if (isOverlay) {
                                mPoll.getPollAnswer().add(1, createSponsorImagePollAnswer());
                                if (mPoll.getPollAnswer().size() > 2) {
                                    mPoll.setPollAnswer(mPoll.getPollAnswer().subList(0, 3));
                                }
                                mHandler.removeCallbacksAndMessages(null);
                                mHandler.postDelayed(PollFragment.this::destroy, 1000L);
                                updateData();
                                return;
                            }

                            // Percentages are computed only when results are to be shown; if no
                            // bar has animated yet, rebuilding the adapter makes each row bind in
                            // its progress form.
                            if (mPoll.isShowResultsAfterVote()) {
                                calculatePercentages();
                                setTotalVoters();
                                if (!mIsProgressShown) {
                                    populateData();
                                }
                            }

                            updateData();

                            // Inside the main layout activity the host is told by broadcast, with
                            // the poll id, and handles removal; elsewhere the poll closes itself
                            // after 5 s when results are visible, or 1 s when they are not.
                            if (mPoll.isDismissAfterVote() && mPoll.isShowResultsAfterVote()) {
                                if(PollFragment.this.getContext() != null && PollFragment.this.getContext().toString().contains(MainLayoutActivity.class.getSimpleName())) {
                                    Intent intent = new Intent("inside_poll_answered");
                                    intent.putExtra("pollFromLayoutAnswered", true);
                                    intent.putExtra("pollId", mPoll.getId());
                                    PollFragment.this.getContext().sendBroadcast(intent);
                                } else {
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.postDelayed(PollFragment.this::destroy, 5000L);
                                }
                            } else if(mPoll.isDismissAfterVote() && !mPoll.isShowResultsAfterVote()) {
                                if(PollFragment.this.getContext() != null && PollFragment.this.getContext().toString().contains(MainLayoutActivity.class.getSimpleName())) {
                                    Intent intent = new Intent("inside_poll_answered");
                                    intent.putExtra("pollFromLayoutAnswered", true);
                                    intent.putExtra("pollId", mPoll.getId());
                                    PollFragment.this.getContext().sendBroadcast(intent);
                                } else {
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.postDelayed(PollFragment.this::destroy, 1000L);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "onError: ", e);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }

        @Override
        public int getItemCount() {
            // A null answer list counts as no rows.
            return mPoll.getPollAnswer() == null ? 0 : mPoll.getPollAnswer().size();
        }

        /**
         * Restyles only the rows currently laid out; off-screen rows get the new item when they
         * are next bound. Bars animate here only when results are shown and a bar has already been
         * animated once.
         */
        private void updateData() {
            for (int i = 0; i < getItemCount(); i++) {
                if (mRv.findViewHolderForAdapterPosition(i) instanceof ViewHolder) {
                    ViewHolder holder = (ViewHolder) mRv.findViewHolderForAdapterPosition(i);
                    if (holder == null) continue;
                    holder.item = mPoll.getPollAnswer().get(i);
                    if (mPoll.isShowResultsAfterVote() && mIsProgressShown) {
                        setProgress(holder, holder.item);
                    }
                    setStyle(holder);
                } else if (mRv.findViewHolderForAdapterPosition(i) instanceof ViewHolderOverlay) {
                    ViewHolderOverlay holder = (ViewHolderOverlay) mRv.findViewHolderForAdapterPosition(i);
                    if (holder == null) continue;
                    setStyle(holder);
                }
            }
        }

    }

    /**
     * List row: a text label over a progress bar inside a wrapper that takes the taps.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        PollInfo item;

        TextView text = itemView.findViewById(R.id.text);
        ProgressBar progress = itemView.findViewById(R.id.progress);
        FrameLayout wrapper = itemView.findViewById(R.id.answer_wrapper);

        ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_poll_list_item, parent, false));
        }
    }

    /**
     * Grid card for the live-player overlay; holds either an answer's text or the sponsor image.
     */
    private class ViewHolderOverlay extends RecyclerView.ViewHolder {

        ImageView sponsor = itemView.findViewById(R.id.sponsor);
        TextView text = itemView.findViewById(R.id.text);
        FrameLayout wrapper = itemView.findViewById(R.id.answer_wrapper);
        CardView cardView;
        PollInfo item;

        ViewHolderOverlay(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_poll_list_item_overlay, parent, false));
            cardView = itemView.findViewById(R.id.cardView);
            cardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs once, after the first layout when the card's width is known; the
                    // listener removes itself. A 260-pixel-wide card gets a 260-pixel height and a
                    // corner radius of round(260 / 2.6) = 100.
                    cardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    cardView.setUseCompatPadding(true);
                    cardView.setCardElevation(0f);
                    // Make the card square
                    cardView.getLayoutParams().height = cardView.getMeasuredWidth();
                    // Round the corners relative to the card width
                    cardView.setRadius((int) Math.round(cardView.getWidth() / 2.6));
                }
            });
        }
    }
}
