package com.garrilin.streannott.campaign;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.garrilin.streannott.campaign.model.Campaign;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Holds the campaign LiveData for CampaignFragment. The LiveData is created on first access.
 */
public class CampaignViewModel extends ViewModel {
    private static final String TAG = CampaignViewModel.class.getSimpleName();

    private MutableLiveData<Campaign> campaignMutableLiveData;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public LiveData <Campaign> getCampaign(){
        if(campaignMutableLiveData == null){
            campaignMutableLiveData = new MutableLiveData<>();
        }

        return campaignMutableLiveData;
    }

    /**
     * Nothing is posted to the campaign LiveData here, so observers get no value from this call.
     */
    public void requestCampaign(@NonNull String screen, @Nullable String channelId, @Nullable String eventId){
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
