/*
 * Callbacks a shop host implements to receive clicks, selection, code entry, view switching and
 * plan cancellations.
 */
package com.garrilin.streannott.interfaces;

import com.garrilin.streannott.model.reseller.PackagePlan;

/**
 * Actions of the shop's plan lists.
 */
public interface ShopAdapterInteracted {
    /**
     * Takes Object, unlike the others, so any list item type can be passed.
     */
    void itemPlanClicked(Object item);

    void itemPlanSelected(PackagePlan plan);

    void itemCodeClicked(PackagePlan item);

    void plansViewSwitched();

    void codeSubmitted(String code);

    void itemRazorPlanCanceled(PackagePlan plan);

    void itemInAppPlanCanceled(PackagePlan plan);
}
