/*
 * Downloads an animated GIF from a URL on a background thread, decodes it with GifDecoder and
 * shows its frames one after another in this image view. load starts the work only when nothing is
 * playing and neither stop flag is set, then hands the stream to playGif on an RxJava io thread.
 * playGif writes each frame into mTmpBitmap, posts mUpdateResults to the Handler so setImageBitmap
 * runs on the handler's thread, and sleeps for the frame delay. stopRendering and
 * continueRendering toggle the per-view flag, while STOP_GIFS acts for every instance.
 */
package com.zalvomex.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GifImageView extends AppCompatImageView {

    /**
     * Static, so setting it affects every GifImageView; it is checked before a load starts and
     * after each frame is shown.
     */
    public static boolean STOP_GIFS;

    private Bitmap mTmpBitmap;
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the view, and posted frames are applied there.
     */
    final Handler mHandler = new Handler();
    private boolean mStopRendering = false;
    private boolean mIsPlaying = false;
    private boolean mListenerSet = false;

    /**
     * Reads mTmpBitmap when it runs, not when it was posted, so a delayed run shows the latest
     * decoded frame; null or recycled bitmaps are skipped.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            if (mTmpBitmap != null && !mTmpBitmap.isRecycled()) {
                setImageBitmap(mTmpBitmap);
            }
        }
    };

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void load(final String src) {
        // mIsPlaying blocks a second concurrent download for the same view; a call made while one
        // is running is silently ignored.
        if (!mIsPlaying && !mStopRendering && !STOP_GIFS) {
            mIsPlaying = true;
            setVisibilityListener();

            // The download, decode and whole playback loop run inside doOnNext on Schedulers.io(),
            // so the io thread stays busy for as long as the animation plays.
            Observable.just(src).doOnNext(new Consumer<String>() {
                @Override
                public void accept(String s) {
                    HttpURLConnection conn = null;
                    try {
                        URL url = new URL(src);
                        conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        conn.setDoInput(true);
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        playGif(is);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                        // Cleared only after playGif returns or the download fails, which lets a
                        // later load start again.
                        mIsPlaying = false;
                    }
                }
            }).subscribeOn(Schedulers.io()).subscribe();
        }
    }

    private void setVisibilityListener() {
        if (mListenerSet) {
            return;
        }
        mListenerSet = true;
    }

    /**
     * Decodes the whole stream first, then loops over the frames until stopRendering() is called;
     * data without frames (no GIF) ends it at once.
     */
    private void playGif(InputStream stream) {
        GifDecoder decoder = new GifDecoder();
        decoder.read(stream);

        // With zero frames the for loop never runs and the do-while condition fails, so playback
        // ends after one pass.
        int n = decoder.getFrameCount();
        do {
            for (int i = 0; i < n; i++) {
                mTmpBitmap = decoder.getFrame(i);
                int t = decoder.getDelay(i);
                mHandler.post(mUpdateResults);
                // A negative delay falls back to 1000 ms; for example getDelay returning -1 makes
                // that frame stay for one second.
                if (t < 0) {
                    t = 1000;
                }
                try {
                    Thread.sleep(t);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Checked after the sleep, so a stop request takes effect at the end of the
                // current frame's delay.
                if (mStopRendering || STOP_GIFS) {
                    break;
                }
            }
        } while (n > 0 && !mStopRendering);
    }

    public void stopRendering() {
        mStopRendering = true;
    }

    public void continueRendering() {
        mStopRendering = false;
    }
}
