/*
 * Holds one shop plan: its price and currency, an in-app product id, a coupon, sale and payment
 * details, a nested PackagePlanInfo with the plan name, and an expiration date. Most fields can
 * only be read. Only the purchased flag and the expiration date can change after the object
 * exists, so code can mark a plan as owned and attach its end date.
 */
package com.garrilin.streannott.model.reseller;

import java.io.Serializable;

/** Subscription/package plan offered in the shop. */
public class PackagePlan implements Serializable {

    private String coupon;
    private String currency;
    private String googleInAppProductId;
    private String id;
    private boolean isForSale;
    private PackagePlanInfo packagePlanInfo;
    private String paymentType;
    /**
     * Boxed Double, so a missing price reads as null, and unboxing it would throw.
     */
    private Double price;
    private boolean purchasedByUser;
    private String expiration_date;

    /**
     * Named differently from its getter, isPurchasedByUser, but writes the same field.
     */
    public void setPurchased(boolean purchased) {
        purchasedByUser = purchased;
    }

    public String getCoupon() {
        return coupon;
    }

    public String getCurrency() {
        return currency;
    }

    public String getGoogleInAppProductId() {
        return googleInAppProductId;
    }

    public String getId() {
        return id;
    }

    public boolean getIsForSale() {
        return isForSale;
    }

    public PackagePlanInfo getPackagePlanInfo() {
        return packagePlanInfo;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public Double getPrice() {
        return price;
    }

    public boolean isPurchasedByUser() {
        return purchasedByUser;
    }

    public String getExpiration_date() {
        return expiration_date;
    }

    public void setExpiration_date(String expiration_date) {
        this.expiration_date = expiration_date;
    }
}
