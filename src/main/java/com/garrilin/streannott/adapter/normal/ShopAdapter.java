package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.interfaces.ShopAdapterInteracted;
import com.garrilin.streannott.model.reseller.PackagePlan;
import com.garrilin.streannott.util.Helper;

import java.util.Locale;

/**
 * Plans on sale in the shop. Tapping a row selects its plan (bought later with the screen's
 * continue button), the row's buy button buys the plan at once and, with the code option, the
 * access-code button opens the code dialog. A null item is the code row: its code is submitted
 * without a plan.
 */
public class ShopAdapter extends ArrayAdapter<PackagePlan> {

    private final ShopAdapterInteracted mListener;
    private final boolean mHasCodeOption;
    /**
     * -1 means no plan is selected yet, so no row's radio button is checked.
     */
    private int mSelectedPosition = -1;

    public ShopAdapter(Context context, ShopAdapterInteracted listener, boolean hasCodeOption) {
        super(context, 0);
        mListener = listener;
        mHasCodeOption = hasCodeOption;
    }

    @Override
    public int getViewTypeCount() {
        // The two row types (plan and code row) keep a recycled view from being reused for a row
        // with the other layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The null item is type 1 and plans are type 0. Both must stay below getViewTypeCount.
        return getItem(position) == null ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PackagePlan plan = getItem(position);
        if (plan == null) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_shop_code, parent, false);
            }
            EditText code = convertView.findViewById(R.id.item_shop_code_text);
            // The listener is set on every bind. It reads this view's EditText at tap time, so it
            // submits whatever is typed then.
            convertView.findViewById(R.id.item_shop_code_submit).setOnClickListener(v -> mListener.codeSubmitted(code.getText().toString()));
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_shop_plan, parent, false);
        }

        RadioButton name = convertView.findViewById(R.id.item_shop_plan_name);
        name.setText(plan.getPackagePlanInfo().getName());
        // Only the row at the selected position is checked and all others are cleared on rebind,
        // so the radio buttons act as one group.
        name.setChecked(position == mSelectedPosition);
        // Prices come in cents, e.g. 499 "usd" shows as "4.99 $".
        ((TextView) convertView.findViewById(R.id.item_shop_plan_price)).setText(String.format(Locale.getDefault(),
                "%.2f %s", Helper.convertPrice(plan.getPrice()), Helper.convertCurrency(plan.getCurrency())));

        View code = convertView.findViewById(R.id.item_shop_plan_code);
        code.setVisibility(mHasCodeOption ? View.VISIBLE : View.GONE);
        code.setOnClickListener(v -> mListener.itemCodeClicked(plan));
        convertView.findViewById(R.id.item_shop_plan_buy).setOnClickListener(v -> mListener.itemPlanClicked(plan));
        convertView.setOnClickListener(v -> {
            // The selection is kept by position, so after a list change it stays on the same
            // index, not on the same plan.
            mSelectedPosition = position;
            // Redraws all rows so the previously checked radio button is cleared.
            notifyDataSetChanged();
            mListener.itemPlanSelected(plan);
        });
        return convertView;
    }
}
