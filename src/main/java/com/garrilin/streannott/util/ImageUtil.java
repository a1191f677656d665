package com.garrilin.streannott.util;

import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.zalvomex.gif.GifImageView;

/** Image loading into views. */
public class ImageUtil {

    /**
     * Loads the image; a GIF into a {@link GifImageView} is played as an animation.
     *
     * @param sizeDivider the image is decoded at most screen width / sizeDivider wide to save
     *                    memory; 0 or less keeps the full size
     */
    public static void setImage(ImageView imageView, String url, float sizeDivider) {
        // Only a GifImageView can animate, and only when the URL's extension is "gif" in any case;
        // every other view or extension goes through Picasso.
        if (imageView instanceof GifImageView && "gif".equalsIgnoreCase(MimeTypeMap.getFileExtensionFromUrl(url))) {
            ((GifImageView) imageView).continueRendering();
            ((GifImageView) imageView).load(url);
            return;
        }
        RequestCreator request = Picasso.get().load(url);
        if (sizeDivider > 0) {
            // Height 0 keeps the aspect ratio, and onlyScaleDown leaves narrower images as they
            // are. For example, a 1080 px screen with divider 2 caps the width at 540 px.
            request.resize((int) (imageView.getResources().getDisplayMetrics().widthPixels / sizeDivider), 0)
                    .onlyScaleDown();
        }
        request.into(imageView);
    }
}
