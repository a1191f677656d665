/*
 * Takes a news item passed as a serializable extra and fills the title, description and image from
 * it.
 */
package com.garrilin.streannott.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.squareup.picasso.Picasso;

/** Shows a news item ("inside_news" content): its image, title and text. */
public class InsideNewsActivity extends BaseActivity {

    private static final String EXTRA_NEWS = "intentNews";

    /**
     * Builds the intent with the same extra key that onCreate reads back, so callers do not repeat
     * the key.
     */
    public static Intent getIntent(Context context, FeaturedContentDTO news) {
        return new Intent(context, InsideNewsActivity.class).putExtra(EXTRA_NEWS, news);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inside_news);

        FeaturedContentDTO news = (FeaturedContentDTO) getIntent().getSerializableExtra(EXTRA_NEWS);
        ((TextView) findViewById(R.id.inside_news_title)).setText(news.getName());
        ((TextView) findViewById(R.id.inside_news_description)).setText(news.getDescription());
        // TextUtils.isEmpty covers both null and an empty string. In either case Picasso is
        // skipped and the image view stays as the layout sets it; otherwise Picasso loads the
        // image asynchronously into the view.
        if (!TextUtils.isEmpty(news.getImage())) {
            Picasso.get().load(news.getImage()).into((ImageView) findViewById(R.id.inside_news_image));
        }
    }
}
