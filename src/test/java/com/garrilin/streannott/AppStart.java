/*
 * Drives the app end to end under Robolectric and reports the screen it ends on. The class setup
 * publishes the backend and SNS endpoints as system properties before any activity is built, so
 * the app reads them when it starts. The test binds the live service, builds the launcher and
 * passes it to follow, which builds each activity the previous one started until 1.5 s pass with
 * no new start. show reads the final screen twice: texts walks the view tree into a text report,
 * and draw lays out the decor view at display size into a bitmap, with a shown dialog drawn over
 * it.
 */
package com.garrilin.streannott;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garrilin.streannott.activity.SplashscreenActivity;
import com.zalvomex.insidechat.aws.AWSManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import stubserver.BackendServer;
import stubserver.SnsServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): runs the app in Robolectric from its launcher against the stubs/
 * backend (and the Inside Chat's SNS stand-in, with the chat topics of its channels), follows the
 * activities it starts, prints the screen it lands on (activity, visible texts, an open dialog) and
 * saves a PNG of it in target/. Options (system properties):
 * start.login=user:password signs in on the login screen, then starts the launcher again with the
 * stored user; start.offline=true runs without a reachable backend.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * Null in offline mode, which stopBackend relies on to skip stopping the servers.
     */
    private static BackendServer server;
    /**
     * Started in the same branch as server, so it is non-null exactly when server is.
     */
    private static SnsServer sns;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Boolean.getBoolean is true only for the value "true", ignoring case; any other value
        // starts the local servers.
        if (Boolean.getBoolean("start.offline")) {
            // Binding port 0 lets the OS pick a free port; only its number is kept.
            try (ServerSocket socket = new ServerSocket(0)) {
                // a port nobody listens on once the socket is closed
                System.setProperty("streannott.baseUrl", "http://127.0.0.1:" + socket.getLocalPort() + "/");
            }
        } else {
            // Port 0 again: getBaseUrl reports whichever port was bound, so no fixed port has to
            // be free.
            server = BackendServer.start(0);
            System.setProperty("streannott.baseUrl", server.getBaseUrl());
            String topic = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:" + AWSManager.CHANNEL_PREFIX;
            // Three channel topic ARNs, each this prefix plus a channel id, are registered with
            // the SNS server so the chat can publish to those channels.
            sns = SnsServer.start(0, topic + "ch-news", topic + "ch-sports", topic + "ch-music");
            // AWSController.getSNSClient reads this property on every call and sets it as the
            // client endpoint.
            System.setProperty("insidechat.snsEndpoint", sns.getEndpoint());
        }
    }

    @AfterClass
    public static void stopBackend() {
        if (server != null) {
            server.stop();
            sns.stop();
            // Once cleared, later getSNSClient calls stop setting an endpoint.
            System.clearProperty("insidechat.snsEndpoint");
        }
    }

    @Test
    public void start() throws Exception {
        // Must run before the launcher is built, so that its bindService gets the service's
        // binder.
        BackendTestBase.bindInsideLiveService();
        // The launcher intent mirrors a tap on the app icon; setup runs create, start and resume.
        Activity screen = follow(Robolectric.buildActivity(SplashscreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get());
        show(screen, "start");

        String login = System.getProperty("start.login");
        // Signs in only when the property is set and no dialog has been shown so far.
        if (login != null && ShadowDialog.getLatestDialog() == null) {
            // Splits at the first colon, so "user:pa:ss" gives user "user" and password "pa:ss"; a
            // value with no colon gives -1 and substring throws.
            int colon = login.indexOf(':');
            screen = follow(signIn(screen, login.substring(0, colon), login.substring(colon + 1)));
            show(screen, "after-login");
            // Built without an intent, so the launcher chooses its screen from the user that the
            // sign-in stored.
            screen = follow(Robolectric.buildActivity(SplashscreenActivity.class).setup().get());
            show(screen, "relaunch");
        }
    }

    /** Runs the app until it stops starting activities; returns the screen it lands on. */
    private static Activity follow(Activity current) throws InterruptedException {
        // Start of the quiet window; it is reset whenever an activity is started.
        long quietSince = System.currentTimeMillis();
        // A chain of starts keeps extending the loop, which ends only after 1500 ms with no new
        // start.
        while (System.currentTimeMillis() - quietSince < 1500) {
            // Runs posted main-looper work, where startActivity calls and background results take
            // effect.
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents without a component are not followed.
            if (next != null && next.getComponent() != null) {
                try {
                    // Builds the started class with the same intent, so its extras and data reach
                    // it.
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    current = Robolectric.buildActivity(type, next).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                quietSince = System.currentTimeMillis();
            }
            // Gives background threads time to post to the main looper between idles.
            Thread.sleep(50);
        }
        return current;
    }

    private static Activity signIn(Activity screen, String user, String password) {
        View root = screen.getWindow().getDecorView();
        ((EditText) find(root, "email_et", "login_username")).setText(user);
        ((EditText) find(root, "password_et", "login_password")).setText(password);
        // Each lookup accepts either of two id names; what the click starts is left for follow to
        // pick up.
        find(root, "sign_in_btn", "login_login_btn").performClick();
        return screen;
    }

    private static View find(View root, String... idNames) {
        for (String name : idNames) {
            // getIdentifier answers 0 when the app package has no id of that name, and that name
            // is then skipped.
            int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
            View view = id == 0 ? null : root.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        // Reached only when none of the names resolves to a view in this window.
        throw new IllegalStateException("no view " + String.join("/", idNames) + " on this screen");
    }

    /** Prints the activity, its visible texts and an open dialog's, and saves target/screen-NAME.png. */
    private static void show(Activity screen, String name) throws Exception {
        // The latest dialog may already be dismissed, so isShowing decides whether it is printed
        // and drawn.
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean dialogShown = dialog != null && dialog.isShowing();
        StringBuilder out = new StringBuilder("\n== Screen (" + name + "): " + screen.getClass().getSimpleName() + "\n");
        if (screen.getActionBar() != null || screen.getTitle() != null) {
            out.append("title: ").append(screen.getTitle()).append('\n');
        }
        texts(screen.getWindow().getDecorView(), out);
        if (dialogShown) {
            out.append("-- dialog --\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        System.out.print(out);

        View root = screen.getWindow().getDecorView();
        // Size comes from the qualifier: 360 dp at xhdpi (2x) gives 720 px wide, and 640 dp gives
        // 1280 px high.
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(root, canvas, width, height);
        if (dialogShown) {
            // Alpha 128 of 255 dims the screen behind the dialog to about half.
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            View dialogRoot = dialog.getWindow().getDecorView();
            // The dialog gets exactly 90% of the width, 720 * 9 / 10 = 648 px, and at most the
            // screen height.
            dialogRoot.measure(View.MeasureSpec.makeMeasureSpec(width * 9 / 10, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            dialogRoot.layout(0, 0, dialogRoot.getMeasuredWidth(), dialogRoot.getMeasuredHeight());
            // Centres the dialog, e.g. (720 - 648) / 2 = 36 px from the left edge.
            canvas.translate((width - dialogRoot.getMeasuredWidth()) / 2f, (height - dialogRoot.getMeasuredHeight()) / 2f);
            dialogRoot.draw(canvas);
        }
        File png = new File("target", "screen-" + name + ".png");
        // Creates target/, relative to the working directory, if it is missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("saved " + png.getPath());
    }

    private static void draw(View root, Canvas canvas, int width, int height) {
        // Measures and lays out explicitly so the tree has a size before it is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        root.draw(canvas);
    }

    private static void texts(View view, StringBuilder out) {
        // isShown is false for a view with any non-visible ancestor, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint, which is marked "(hint)"; a view with neither is
            // left out.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                // EditText is a TextView, so it is tested first; any other clickable TextView
                // counts as a button.
                String kind = view instanceof EditText ? "field" : view.isClickable() ? "button" : "text";
                out.append(kind).append(": ").append(shown.toString().replace('\n', ' '))
                        .append(text.getText().length() == 0 ? " (hint)" : "").append('\n');
            }
        }
        // Depth-first recursion prints texts in view-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
