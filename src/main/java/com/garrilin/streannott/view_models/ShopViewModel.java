/*
 * Backs a shop screen: it loads package plans, splits them into buyable and purchased lists, adds
 * expiry dates to purchased plans, redeems coupon codes and cancels subscriptions, posting each
 * result to its own LiveData. The methods share no state besides that LiveData, so the caller
 * passes results between them: the plans from getAllPackagePlans go to getViablePackagePlans, and
 * that method's purchased list can go to getPurchasedPlansFullData. The show and has flags are
 * constants, except the iDEAL flag, which depends on a configured URL.
 */
package com.garrilin.streannott.view_models;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.reseller.PackagePlan;
import com.garrilin.streannott.model.user.ServiceDTO;
import com.garrilin.streannott.model.user.UserServicesDTO;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopViewModel extends ViewModel {

   /**
    * Raw plan list from the server; success reports only whether a response arrived.
    */
   private final MutableLiveData<PackagePlansResponse> packagePlans = new MutableLiveData<>();

    public LiveData<PackagePlansResponse> packagePlansState = packagePlans;

    /**
     * Holds the buyable and purchased lists computed locally by getViablePackagePlans, with no
     * network call.
     */
    private final MutableLiveData<FilteredPlansResponse> validPackagePlans = new MutableLiveData<>();

    public LiveData<FilteredPlansResponse> viablePackagePlansState = validPackagePlans;

    private final MutableLiveData<PackagePlansResponse> purchasedPackagePlans = new MutableLiveData<>();

    public LiveData<PackagePlansResponse> purchasedPackagePlansState = purchasedPackagePlans;

    /**
     * Outcome of the latest coupon submission.
     */
    private final MutableLiveData<CodeState> codeStateMutableLiveData = new MutableLiveData<>();

    public LiveData<CodeState> codeStateLiveData = codeStateMutableLiveData;

    /**
     * True only when the cancel request for a subscription returned a success status.
     */
    private final MutableLiveData<Boolean> razorCancelPlan = new MutableLiveData<>();

    public LiveData<Boolean> razorCancelPlanState = razorCancelPlan;

    public void getAllPackagePlans() {
        // A new response object per call, filled in by whichever callback runs.
        PackagePlansResponse resp = new PackagePlansResponse();
        AppController.getInstance().getApiInterface()
                .getPackagePlans(SharedPreferencesHelper.getFullAccessToken(),
                        SharedPreferencesHelper.getXAuthToken(),
                        true,
                        "inapp")
                .enqueue(new Callback<List<PackagePlan>>() {
                    @Override
                    public void onResponse(Call<List<PackagePlan>> call, Response<List<PackagePlan>> response) {
                        // Any HTTP response lands here, so success is true even for an error
                        // status; plans is then whatever body() returns, which Retrofit leaves
                        // null for a non-2xx reply.
                        resp.plans = response.body();
                        resp.success = true;
                        packagePlans.postValue(resp);
                    }

                    @Override
                    public void onFailure(Call<List<PackagePlan>> call, Throwable t) {
                        resp.success = false;
                        packagePlans.postValue(resp);
                    }
                });
    }

    /**
     * The list must not be null, since size() is called on it; an empty list posts two empty
     * lists.
     */
    public void getViablePackagePlans(List<PackagePlan> response) {
        List<PackagePlan> viablePlans = new ArrayList<>();
        List<PackagePlan> purchasedPlans = new ArrayList<>();
        if (response.size() > 0) {
            for (PackagePlan service : response) {
                // A plan can satisfy both checks below only if it is purchased, so it never
                // appears in both lists. Example: A (for sale, not bought), B (bought) and C (not
                // for sale, not bought) give viable [A] and purchased [B].
                if (service.getIsForSale() && !service.isPurchasedByUser()) {
                    viablePlans.add(service);
                }
                if (service.isPurchasedByUser()) {
                    purchasedPlans.add(service);
                }
            }
            // hasCodeOption is always true, so any non-empty viable list gets a trailing null; the
            // example above becomes [A, null], and consumers must treat null as the coupon entry.
            if (ShopViewModel.this.hasCodeOption() && viablePlans.size() != 0) {
                //add fictive null element in the viable plans to be serves as coupon option
                viablePlans.add(null);
            }
        }

        FilteredPlansResponse resp = new FilteredPlansResponse();
        resp.viablePlans = viablePlans;
        resp.purchasedPlans = purchasedPlans;
        ShopViewModel.this.validPackagePlans.postValue(resp);
    }

    /**
     * Mutates the PackagePlan objects in the caller's list and posts that same list back, whether
     * or not the request succeeds.
     */
    public void getPurchasedPlansFullData(List<PackagePlan> purchasedPlansList) {
        PackagePlansResponse resp = new PackagePlansResponse();

        AppController.getInstance().getApiInterface()
                .getUserSubscriptions(SharedPreferencesHelper.getFullAccessToken(),
                        SharedPreferencesHelper.getXAuthToken())
                .enqueue(new Callback<List<ServiceDTO>>() {
                    @Override
                    public void onResponse(Call<List<ServiceDTO>> call, Response<List<ServiceDTO>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            List<ServiceDTO> responses = response.body();

                            // Nested scan, plans times subscriptions; for each purchased plan the
                            // first subscription whose package plan id matches supplies the expiry
                            // date.
                            for (int i = 0; i < purchasedPlansList.size(); i++) {
                                PackagePlan purchasedPlan = purchasedPlansList.get(i);

                                for (int j = 0; j < responses.size(); j++) {
                                    ServiceDTO serviceDTO = responses.get(j);
                                    // A subscription whose package plan or id is null would throw
                                    // here.
                                    if (serviceDTO.getPackagePlan().getId().equals(purchasedPlan.getId())) {
                                        // Example: purchased plan id "p1" and subscriptions [{plan
                                        // p2}, {plan p1, activeTo X}] set p1's expiration to X; a
                                        // plan with no match keeps its previous expiration.
                                        purchasedPlansList.get(i).setExpiration_date(serviceDTO.getActiveTo());
                                        break;
                                    }
                                }
                            }

                            resp.plans = purchasedPlansList;
                            resp.success = true;
                            ShopViewModel.this.purchasedPackagePlans.postValue(resp);
                        } else {
                            // On failure the unchanged list is still posted, so observers can show
                            // the plans without dates.
                            resp.plans = purchasedPlansList;
                            resp.success = false;
                            ShopViewModel.this.purchasedPackagePlans.postValue(resp);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<ServiceDTO>> call, Throwable t) {
                        resp.plans = purchasedPlansList;
                        resp.success = false;
                        ShopViewModel.this.purchasedPackagePlans.postValue(resp);
                    }
                });
    }

    /**
     * A null plan sends an empty plan id, letting a code be redeemed without choosing a plan.
     */
    public void submitCode(PackagePlan selectedPlan, String code) {
        AppController.getInstance().getApiInterface().setCouponCode(SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken(),
                code,
                selectedPlan != null ? selectedPlan.getId() : "",
                true)
                .enqueue(new Callback<UserServicesDTO>() {
                    @Override
                    public void onResponse(Call<UserServicesDTO> call, Response<UserServicesDTO> response) {
                        Logger.log("setCouponCode response ");
                        // A success status with an empty body counts as INVALID rather than VALID.
                        if (response.isSuccessful() && response.body() != null) {
                            // Stores the returned service set before reporting VALID, so observers
                            // reading preferences see the new entitlements.
                            SharedPreferencesHelper.putUserServices(response.body());
                            if (selectedPlan != null) {
                                // Changes the caller's plan object in place, so lists that hold it
                                // see it as purchased.
                                selectedPlan.setPurchased(true);
                            }
                            ShopViewModel.this.codeStateMutableLiveData.postValue(CodeState.VALID);
                        } else {
                            ShopViewModel.this.codeStateMutableLiveData.postValue(CodeState.INVALID);
                        }

                    }

                    @Override
                    public void onFailure(Call<UserServicesDTO> call, Throwable t) {
                        Logger.logError("setCouponCode ", t);
                        // ERROR is kept apart from INVALID so the UI can tell a network failure
                        // from a rejected code.
                        ShopViewModel.this.codeStateMutableLiveData.postValue(CodeState.ERROR);
                    }
                });
    }

    /**
     * Looks up the user's subscriptions to find the subscription id that belongs to the given
     * plan, then cancels that subscription.
     */
    public void cancelRazorPlan(PackagePlan packagePlan) {
        AppController.getInstance().getApiInterface().getUserSubscriptions(SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken())
                .enqueue(new Callback<List<ServiceDTO>>() {
                    @Override
                    public void onResponse(Call<List<ServiceDTO>> call, Response<List<ServiceDTO>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            String idTocancel = "";
                            // The loop does not break, so when several subscriptions share the
                            // plan id, the last one wins; with no match the id stays empty and is
                            // still sent.
                            for (int i = 0; i < response.body().size(); i++) {
                                if (packagePlan.getId().equals(response.body().get(i).getPackagePlan().getId())) {
                                    idTocancel = response.body().get(i).getId();
                                }
                            }
                            cancelRazorSubscription(idTocancel);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<ServiceDTO>> call, Throwable t) {
                        ShopViewModel.this.razorCancelPlan.postValue(false);
                    }
                });
    }

    /**
     * Posts true only for a success status; both an error status and a transport failure post
     * false.
     */
    private void cancelRazorSubscription(String idToCancel) {
        AppController.getInstance().getApiInterface().cancelRazorSubscription(SharedPreferencesHelper.getFullAccessToken(),
                idToCancel)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            ShopViewModel.this.razorCancelPlan.postValue(true);
                        } else {
                            ShopViewModel.this.razorCancelPlan.postValue(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        ShopViewModel.this.razorCancelPlan.postValue(false);
                    }
                });
    }

    /**
     * The payment option flags below are fixed values, so these options stay hidden whatever the
     * server returns.
     */
    public boolean showInAppPaymentOption() {
        return false;
    }

    /**
     * Always true, which is why getViablePackagePlans adds the coupon placeholder.
     */
    public boolean hasCodeOption() {
        return true;
    }

    public boolean showIdealPaymentOption() {
        // TextUtils.isEmpty treats both null and "" as empty, so the option shows only when a URL
        // is configured.
        return !TextUtils.isEmpty(AppController.getBuyIdealUrl());
    }

    public boolean showThirdPartyPayment() {
        return false;
    }

    public boolean showPaymentOption() {
        return false;
    }

    public boolean showViablePlansSubtitle() {
        return false;
    }

    public boolean showCCPaymentOption() {
        return false;
    }

    /**
     * VALID means the server accepted the code with a body, INVALID means an error status or an
     * empty body, and ERROR means the request itself failed.
     */
    public enum CodeState {
        VALID,
        INVALID,
        ERROR
    }

    /**
     * plans may be null when success is false or the body was empty.
     */
    public static class PackagePlansResponse {
        public List<PackagePlan> plans;
        public boolean success;
    }

    /**
     * viablePlans may end with a null coupon placeholder; purchasedPlans never holds null.
     */
    public static class FilteredPlansResponse {
        public List<PackagePlan> viablePlans;
        public List<PackagePlan> purchasedPlans;
    }
}
