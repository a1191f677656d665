package com.garrilin.streannott.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/** Blurred, tinted snapshots of views (e.g. a menu background). */
public class BlurBuilder {

    /**
     * A 1080x1920 view gives a 108x192 bitmap.
     */
    private static final float SCALE = 0.1f;
    /**
     * Each pass averages a window of up to 5 pixels (2 on each side).
     */
    private static final int RADIUS = 2;

    /**
     * Draws the view (at screen size if it is not laid out yet) at a tenth of its size, box-blurs
     * it and covers it with the tint ("#AARRGGBB"). The small bitmap is returned; drawn stretched
     * as a background it blurs further.
     */
    public static Bitmap blur(View view, WindowManager windowManager, String tintColor) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // A view that is not laid out yet reports 0, so the screen size is used.
        int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;

        // At least 1x1, because createBitmap throws on 0; a 4 px wide view gives round(0.4) = 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(width * SCALE)),
                Math.max(1, Math.round(height * SCALE)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas makes the full view fit the small bitmap.
        canvas.scale(SCALE, SCALE);
        view.draw(canvas);

        boxBlur(bitmap);
        // Drawn over the blur with the default SRC_OVER mode, so an opaque tint hides it. A
        // malformed tint throws IllegalArgumentException.
        new Canvas(bitmap).drawColor(Color.parseColor(tintColor));
        return bitmap;
    }

    /** One horizontal and one vertical box-blur pass over the bitmap, in place. */
    private static void boxBlur(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Horizontal pass: height rows of width pixels, neighbours 1 apart, rows width apart.
        pixels = blurPass(pixels, width, height, 1, width);
        // Vertical pass: width columns of height pixels, neighbours width apart, columns 1 apart.
        pixels = blurPass(pixels, height, width, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Averages each pixel with its RADIUS neighbours along lines of the given length; step is the
     * index distance between neighbours, lineStep the distance between lines.
     */
    private static int[] blurPass(int[] in, int length, int lines, int step, int lineStep) {
        // A separate output keeps each average based on unblurred input rather than values written
        // earlier in the pass.
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the ends, so a border pixel averages only 3 pixels;
                // count divides by the actual number.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int pixel = in[base + k * step];
                    a += Color.alpha(pixel);
                    r += Color.red(pixel);
                    g += Color.green(pixel);
                    b += Color.blue(pixel);
                    count++;
                }
                out[base + i * step] = Color.argb(a / count, r / count, g / count, b / count);
            }
        }
        return out;
    }
}
