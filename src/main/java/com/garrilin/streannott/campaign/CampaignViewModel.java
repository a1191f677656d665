package com.garrilin.streannott.campaign;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.campaign.model.Campaign;
import com.garrilin.streannott.util.SharedPreferencesHelper;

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
     * Asks the server for the screen's active campaign (for the channel or event, when one is
     * given) and posts it to the campaign LiveData; nothing is posted when there is none.
     */
    public void requestCampaign(@NonNull String screen, @Nullable String channelId, @Nullable String eventId){
        getCampaign();
        RetrofitTasks.getActiveCampaign(null, channelId != null ? channelId : eventId, null, screen,
                SharedPreferencesHelper.getUserId(), campaignMutableLiveData::setValue, -1, -1L);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
