/*
 * Tests the plan shop with two seeded users: one who already holds a plan and one who holds none.
 * openShop signs in and follows the settings' services row. viablePlanRows waits for loading to
 * end, switches to the plans on sale, and inflates each non-footer row of the list's adapter.
 * hasAccess asks the server directly through the app's API client, so a plan granted through the
 * shop is confirmed on the server, not just in the UI. shows searches every TextView under the
 * window's decor view, so it finds messages outside the activity's own layout.
 */
package com.garrilin.streannott.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest extends BackendTestBase {

    /** Signs in and taps the settings' "services" row, as a user reaches the shop. */
    static ShopActivity openShop(String user, String password) throws Exception {
        signIn(user, password);
        tapSetting("services");
        return Robolectric.buildActivity(ShopActivity.class, nextStarted()).setup().get();
    }

    /** The rows of the plans on sale, after the plans load and "other plans" is tapped. */
    static View[] viablePlanRows(ShopActivity shop) throws Exception {
        // The switch only matters once the plans have loaded, which is when the progress view is
        // gone.
        awaitMain(() -> shop.findViewById(R.id.progress).getVisibility() == View.GONE);
        shop.findViewById(R.id.plans_purchased_switch_view).performClick();
        ListView viable = shop.findViewById(R.id.plan_listview);
        // Positions from 0 up to count minus footers are read. These are the plan rows as long as
        // the list has no header views. For example, a count of 4 with one footer gives 3 rows.
        View[] rows = new View[viable.getAdapter().getCount() - viable.getFooterViewsCount()];
        for (int i = 0; i < rows.length; i++) {
            // A null convertView makes the adapter inflate a fresh row, detached from the list,
            // whose buttons still carry their listeners.
            rows[i] = viable.getAdapter().getView(i, null, viable);
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Whether the screen shows this text (e.g. a snackbar's message). */
    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares against any CharSequence, so styled (spanned) text matches as
        // well.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // The instanceof test in the loop condition skips leaf views. The search is depth-first
        // and returns on the first match.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The server's access answer for the signed-in user. */
    public static boolean hasAccess(String contentId, String type) {
        // blockingFirst waits for the first answer and reads its "hasAccess" field. A missing
        // field would throw rather than return false.
        return AppController.getInstance().getApiInterface().checkAccess(SharedPreferencesHelper.getFullAccessToken(),
                contentId, type, null).blockingFirst().get("hasAccess").getAsBoolean();
    }

    @Test
    public void shopListsThePlansWithThePurchasedOnesApart() throws Exception {
        ShopActivity shop = openShop("test@example.com", "secret123");
        ListView purchased = shop.findViewById(R.id.plans_purchased_listview);
        awaitMain(() -> purchased.getAdapter() != null);
        // The first user holds exactly one plan.
        assertEquals(1, purchased.getAdapter().getCount());
        View basic = purchased.getAdapter().getView(0, null, purchased);
        assertEquals("Basic", text(basic, R.id.item_shop_purchased_plan_name));
        assertEquals("Active until 2099-12-31", text(basic, R.id.item_shop_purchased_plan_expiry));

        View[] rows = viablePlanRows(shop);
        // The two plans on sale come first, then a row with a code field.
        assertEquals(3, rows.length);
        assertEquals("Premium", text(rows[0], R.id.item_shop_plan_name));
        assertEquals("9.99 $", text(rows[0], R.id.item_shop_plan_price));
        assertEquals("Series trial", text(rows[1], R.id.item_shop_plan_name));
        assertNotNull(rows[2].findViewById(R.id.item_shop_code_text));

        // the reseller sells through Google Play: a plan's buy button opens the Play purchase
        rows[0].findViewById(R.id.item_shop_plan_buy).performClick();
        Intent buy = nextStarted();
        assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
        // The buy screen receives the plan's store id and a subscription payment type.
        assertEquals("plan_premium", buy.getStringExtra("storeId"));
        assertEquals("subscription", buy.getStringExtra("paymentType"));

        // the free plan is taken through the server
        assertFalse(hasAccess("vod-4", "vod"));
        rows[1].findViewById(R.id.item_shop_plan_code).performClick();
        // the shop says so and recreates itself (run here, not left queued for the next test)
        awaitMain(() -> shop.getString(R.string.plan_purchased).equals(ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper();
        assertTrue(hasAccess("vod-4", "vod"));
    }

    @Test
    public void plansIntroductionShowsWhenAskedFor() throws Exception {
        signIn("test@example.com", "secret123");
        // The boolean argument asks the shop to show its plans introduction first.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class,
                ShopActivity.createIntent(RuntimeEnvironment.getApplication(), true)).setup().get();

        assertEquals(View.VISIBLE, shop.findViewById(R.id.plans_introduction_container).getVisibility());
        shop.findViewById(R.id.plans_introduction_explore).performClick();
        // Exploring hides the introduction and fills the plan list.
        awaitMain(() -> ((ListView) shop.findViewById(R.id.plan_listview)).getAdapter() != null);
        assertEquals(View.GONE, shop.findViewById(R.id.plans_introduction_container).getVisibility());
    }

    /** Only the basic reseller is stored before a sign-in: back leaves the shop for the connect screen. */
    @Test
    public void aLoggedOutUserGoesBackToTheConnectScreen() throws Exception {
        ShopActivity shop = EventsActivityTest.tapMenuTile(LoginConnectActivityTest.openConnectScreen(), "shop", ShopActivity.class);
        // the server lists the plans to a signed-in user only (401)
        awaitMain(() -> shows(shop, shop.getString(R.string.server_error_try_again)));
        // Back from the shop, with no user signed in, starts the connect screen.
        shop.onBackPressed();
        assertEquals(LoginConnectActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aValidCouponGrantsItsPlanWhoseContentThenPlays() throws Exception {
        // a user without plans: all plans are on sale, the last row takes a code
        ShopActivity shop = openShop("legacy@example.com", "oldpass99");
        View[] rows = viablePlanRows(shop);
        assertEquals("Premium", text(rows[1], R.id.item_shop_plan_name));
        assertFalse(hasAccess("ch-sports", "channel"));

        ((TextView) rows[3].findViewById(R.id.item_shop_code_text)).setText("NOPE");
        rows[3].findViewById(R.id.item_shop_code_submit).performClick();
        awaitMain(() -> shows(shop, shop.getString(R.string.wrong_access_code)));

        // For a paid plan, this button opens a dialog that takes a coupon code.
        rows[1].findViewById(R.id.item_shop_plan_code).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dialog_shop_code)).setText("PREMIUM30");
        dialog.findViewById(R.id.dialog_shop_enter).performClick();
        // the page reloads its plans: Premium is now among the purchased
        ListView purchased = shop.findViewById(R.id.plans_purchased_listview);
        awaitMain(() -> purchased.getAdapter() != null);
        assertEquals("Premium", text(purchased.getAdapter().getView(0, null, purchased), R.id.item_shop_purchased_plan_name));
        assertTrue(shows(shop, shop.getString(R.string.plan_purchased)));

        // the plan's channel now opens in the player
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        FeaturedContentDTO sports = new FeaturedContentDTO();
        sports.setId("ch-sports");
        sports.setType("channel");
        // A hand-made item holding only an id and a type is enough to check access and start the
        // player.
        search.onItemClick(sports);
        assertEquals(LivePlayerWithAdsActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }
}
