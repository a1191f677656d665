/*
 * Lists the plans the user owns, each row with its name, an active-until date and a cancel button.
 * The reseller's Android purchase type is read once from shared preferences when the adapter is
 * built. A row is cancelable only when the plan's payment type is "subscription" and that purchase
 * type is "razor" or "inapp". The cancel click goes to the listener method matching the purchase
 * type.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.interfaces.ShopAdapterInteracted;
import com.garrilin.streannott.model.reseller.PackagePlan;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/**
 * Plans the user owns, with the end of their active period. A subscription bought the reseller's way ("razor" or "inapp" purchase
 * type) can be cancelled from its row.
 */
public class ShopPurchasedAdapter extends ArrayAdapter<PackagePlan> {

    private final ShopAdapterInteracted mListener;
    private final String mPurchaseType;

    public ShopPurchasedAdapter(Context context, ShopAdapterInteracted listener) {
        super(context, 0);
        mListener = listener;
        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
        // With no stored reseller the purchase type stays null, so no row shows a cancel button.
        mPurchaseType = reseller != null ? reseller.getPurchaseTypeAndroid() : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_shop_purchased_plan, parent, false);
        }
        PackagePlan plan = getItem(position);
        ((TextView) convertView.findViewById(R.id.item_shop_purchased_plan_name)).setText(plan.getPackagePlanInfo().getName());
        TextView expiry = convertView.findViewById(R.id.item_shop_purchased_plan_expiry);
        // A plan without an expiration date gets an empty text, clearing whatever a recycled row
        // showed.
        expiry.setText(plan.getExpiration_date() != null ? getContext().getString(R.string.plan_active_to, plan.getExpiration_date()) : "");

        boolean cancelable = "subscription".equals(plan.getPaymentType())
                && ("razor".equals(mPurchaseType) || "inapp".equals(mPurchaseType));
        View cancel = convertView.findViewById(R.id.item_shop_purchased_plan_cancel);
        cancel.setVisibility(cancelable ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(v -> {
            // Only "razor" goes to the razor cancel; the button is visible only for "razor" or
            // "inapp", so the else branch handles "inapp".
            if ("razor".equals(mPurchaseType)) {
                mListener.itemRazorPlanCanceled(plan);
            } else {
                mListener.itemInAppPlanCanceled(plan);
            }
        });
        return convertView;
    }
}
