package com.garrilin.streannott.background.retrofit;

import com.garrilin.streannott.campaign.inside_poll.model.Poll;
import com.garrilin.streannott.campaign.model.Campaign;
import com.garrilin.streannott.model.Token;
import com.garrilin.streannott.model.content.Program;
import com.garrilin.streannott.model.content.TabLayoutContent;
import com.garrilin.streannott.model.content.Triton;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.post.LoginInitiator;
import com.garrilin.streannott.model.post.RegisterUser;
import com.garrilin.streannott.model.reseller.AppSetting;
import com.garrilin.streannott.model.reseller.ApplicationLayoutDTO;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.reseller.Event;
import com.garrilin.streannott.model.reseller.EventQRCode;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.PackagePlan;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.Device;
import com.garrilin.streannott.model.user.LoginCode;
import com.garrilin.streannott.model.user.NotificationDTO;
import com.garrilin.streannott.model.user.ServiceDTO;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.model.user.UserServicesDTO;
import com.google.gson.JsonObject;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * REST API of the backend. "Authorization" carries "Bearer &lt;access token&gt;", "x-auth-token" the raw
 * access token; a null query or field value is left out of the request.
 */
public interface ApiInterface {

    // ---- OAuth

    /** Refresh-token grant; answers a new token. */
    @FormUrlEncoded
    @POST("oauth/token")
    Call<Token> refreshToken(@Field("grant_type") String grantType, @Field("refresh_token") String refreshToken,
                             @Field("client_id") String clientId, @Field("client_secret") String clientSecret);

    // ---- account

    /** Moves a password provided for the user outside the app (e.g. by the operator) into the account. */
    @GET("api/users/provided-password")
    Observable<JsonObject> getProvidedPassword(@Header("x-developer-key") String developerKey,
                                               @Query("username") String username, @Query("password") String password);

    /** Creates an account; error body {@link CustomError} 622 when the username or e-mail exists. */
    @POST("api/users")
    Call<UserDTO> registerUser(@Header("x-api-key") String apiKey, @Body RegisterUser user, @Query("country") String countryCode);

    /** Asks for a password reset e-mail to the account with this e-mail; error body {@link CustomError}. */
    @FormUrlEncoded
    @POST("api/users/password-reset")
    Call<Void> resetPassword(@Header("x-api-key") String apiKey, @Field("email") String email);

    /**
     * Both headers carry the same access token: "Bearer " plus token, then the raw token.
     * RetrofitTasks stores the answer in the user database.
     */
    @GET("api/user")
    Call<UserDTO> getUser(@Header("Authorization") String token, @Header("x-auth-token") String xAuthToken);

    /**
     * RetrofitTasks stores the answer in shared preferences; a 401 there refreshes the token and
     * re-runs this fetch.
     */
    @GET("api/user/services")
    Call<UserServicesDTO> getUserServices(@Header("Authorization") String token, @Header("x-auth-token") String xAuthToken);

    /**
     * Unlike getUserServices, the answer is a bare list of services.
     */
    @GET("api/user/subscriptions")
    Call<List<ServiceDTO>> getUserSubscriptions(@Header("Authorization") String token, @Header("x-auth-token") String xAuthToken);

    /** Registers this device with the account; answers it with its server id. */
    @POST("api/user/devices")
    Call<Device> registerDevice(@Header("Authorization") String token, @Body Device device);

    /** New code (valid 60 s) with which another device logs in to this account. */
    @POST("api/login-codes")
    Call<LoginCode> getLoginCode(@Header("Authorization") String token, @Header("x-auth-token") String xAuthToken);

    /** Consumes a login code; answers {"usr", "code"}, a one-time username/password pair for oauth/token. */
    @FormUrlEncoded
    @POST("api/login-codes/login")
    Call<JsonObject> loginWithCode(@Header("x-platform-key") String platformKey, @Field("code") String code);

    /**
     * A null code makes Retrofit reject the call, since path values must not be null; the code is
     * percent-encoded into the path.
     */
    @GET("api/roku-logins/{code}")
    Call<LoginInitiator> getRokuLoginData(@Header("Authorization") String token, @Path("code") String code);

    /** Hands this account's tokens to the TV that shows the code. */
    @FormUrlEncoded
    @POST("api/roku-logins/{code}/confirm")
    Single<Object> confirmRokuLogin(@Header("Authorization") String token, @Field("accessToken") String accessToken,
                                    @Field("refreshToken") String refreshToken, @Path("code") String code);

    /**
     * Answers the user's notifications; removeNotification takes the id of one of them.
     */
    @GET("api/user/notifications")
    Call<List<NotificationDTO>> getNotifications(@Header("Authorization") String token, @Header("x-auth-token") String xAuthToken);

    /**
     * Same path rule as the other {id} calls: a null id fails before anything is sent.
     */
    @DELETE("api/user/notifications/{id}")
    Call<Void> removeNotification(@Header("Authorization") String token, @Header("x-auth-token") String xAuthToken,
                                  @Path("id") String notificationId);

    // ---- reseller and layouts

    @GET("api/reseller/basic")
    Call<BasicResellerDTO> getBasicReseller();

    /**
     * No Authorization header, like getBasicReseller, so this works before any login.
     */
    @GET("api/reseller/app-settings")
    Call<List<AppSetting>> getAppSettings();

    /**
     * Needs a token, unlike getBasicReseller. RetrofitTasks fetches it after login, right before
     * getPlayerSettings, and stores both.
     */
    @GET("api/reseller")
    Call<ResellerDTO> getFullReseller(@Header("Authorization") String token);

    /**
     * Same AppSetting list as getAppSettings, but it needs a token.
     */
    @GET("api/reseller/player-settings")
    Call<List<AppSetting>> getPlayerSettings(@Header("Authorization") String token);

    /**
     * RetrofitTasks stores it before fetching the tab layout, both under the same retry tag.
     */
    @GET("api/application-layout")
    Call<ApplicationLayoutDTO> getApplicationLayout(@Header("Authorization") String token);

    /**
     * A null profileId leaves the query out. RetrofitTasks passes Helper.getDeviceKind and the
     * last logged-in profile, if any.
     */
    @GET("api/tab-layout")
    Call<TabLayoutContent> getTabLayout(@Header("Authorization") String token, @Query("deviceKind") String deviceKind,
                                        @Query("profileId") String accountProfileId);

    /** Tab layout of a movie page (episodes of its series; related titles when includeRelated). */
    @GET("api/vods/{id}/tab-layout")
    Observable<TabLayoutContent> getMovieTabLayout(@Header("Authorization") String token, @Path("id") String vodId,
                                                   @Query("deviceKind") String deviceKind, @Query("deviceId") String deviceId,
                                                   @Query("profileId") String accountProfileId,
                                                   @Query("includeRelated") boolean includeRelated);

    // ---- content

    /**
     * Answers {"hasAccess", "type", "content", "preroll", "inWishlist"}; contentType null lets the
     * server find the type from the id.
     */
    @GET("api/access/{id}")
    Observable<JsonObject> checkAccess(@Header("Authorization") String token, @Path("id") String contentId,
                                       @Query("type") String contentType, @Query("profileId") String accountProfileId);

    /**
     * Observable: a non-2xx answer reaches the subscriber as an HttpException error, not as a
     * value.
     */
    @GET("api/vods/{id}")
    Observable<VideoOnDemand> getVodById(@Header("Authorization") String token, @Path("id") String vodId);

    /** The channel's programmes, in schedule order. */
    @GET("api/channels/{id}/programs")
    Observable<List<Program>> getChannelPrograms(@Header("Authorization") String token, @Path("id") String channelId);

    /**
     * Same titles a movie tab layout holds when includeRelated is true, as a flat list.
     */
    @GET("api/vods/{id}/related")
    Observable<List<VideoOnDemand>> getRelatedContent(@Header("Authorization") String token, @Path("id") String vodId);

    /**
     * A null profileId omits the query, and the server then answers without profile context.
     */
    @GET("api/categories/{id}/content")
    Call<List<FeaturedContentDTO>> getContentByCategories(@Header("Authorization") String token,
                                                          @Header("x-auth-token") String xAuthToken,
                                                          @Path("id") String categoryId,
                                                          @Query("profileId") String accountProfileId);

    /** The YouTube videos of a playlist; all of them when playlistId is null. */
    @GET("api/youtube/videos")
    Call<List<FeaturedContentDTO>> getYoutubeVideos(@Header("Authorization") String token, @Query("playlistId") String playlistId);

    /**
     * searchText goes out as the "q" query, percent-encoded; a null text leaves the query out.
     */
    @GET("api/search")
    Call<List<FeaturedContentDTO>> searchContent(@Header("Authorization") String token, @Header("x-auth-token") String xAuthToken,
                                                 @Query("q") String searchText, @Query("profileId") String accountProfileId);

    /** A random channel or radio the user may play, with its "type". */
    @GET("api/random/live")
    Observable<JsonObject> getRandomChannelOrRadio(@Header("Authorization") String token);

    /**
     * Same idea as getRandomChannelOrRadio, but the answer maps to a Triton object.
     */
    @GET("api/random/triton")
    Observable<Triton> getRandomTriton(@Header("Authorization") String token);

    /**
     * profileId works as in addToWishList and removeFromWishList; pass the same value to all
     * three.
     */
    @GET("api/wishlist")
    Call<List<FeaturedContentDTO>> getWishListContent(@Header("Authorization") String token, @Header("x-auth-token") String xAuthToken,
                                                      @Query("profileId") String accountProfileId);

    /** data: {"type", "contentId"}. */
    @POST("api/wishlist")
    Completable addToWishList(@Header("Authorization") String token, @Body JsonObject data,
                              @Query("profileId") String accountProfileId);

    /**
     * The id is the content's id, as sent in "contentId" to addToWishList, not an id of the
     * wishlist entry.
     */
    @DELETE("api/wishlist/{id}")
    Completable removeFromWishList(@Header("Authorization") String token, @Path("id") String contentId,
                                   @Query("profileId") String accountProfileId);

    /** vote: "like", "dislike" or "none" (withdraws the user's vote). */
    @FormUrlEncoded
    @POST("api/vods/{id}/vote")
    Completable voteContent(@Header("Authorization") String token, @Path("id") String contentId, @Field("vote") String vote);

    // ---- playback

    @FormUrlEncoded
    @POST("api/player/heartbeat")
    Call<JsonObject> playerHeartbeat(@Header("Authorization") String token, @Header("x-auth-token") String xAuthToken,
                                     @Field("deviceKind") String deviceKind, @Field("contentId") String contentId,
                                     @Field("type") String type, @Field("macAddress") String macAddress,
                                     @Field("seconds") long seconds, @Query("profileId") String accountProfileId);

    /**
     * Only Authorization is sent, no x-auth-token. RetrofitTasks passes the floating player's
     * content and type.
     */
    @FormUrlEncoded
    @POST("api/player/stream-end")
    Call<Void> sendStreamEnd(@Header("Authorization") String token, @Field("contentId") String contentId,
                             @Field("type") String type);

    // ---- shop

    /** Plans of the shop: active = only for sale or owned, store = the store selling them ("inapp"). */
    @GET("api/package-plans")
    Call<List<PackagePlan>> getPackagePlans(@Header("Authorization") String token, @Header("x-auth-token") String xAuthToken,
                                            @Query("active") boolean active, @Query("store") String store);

    /** Redeems a coupon / access code; with planOnly the code must belong to planId. */
    @FormUrlEncoded
    @POST("api/coupons/redeem")
    Call<UserServicesDTO> setCouponCode(@Header("Authorization") String token, @Header("x-auth-token") String xAuthToken,
                                        @Field("code") String code, @Field("planId") String planId,
                                        @Field("planOnly") boolean planOnly);

    /** The plan a valid coupon discounts, with the coupon set. */
    @GET("api/coupons/{code}")
    Observable<PackagePlan> checkCouponCode(@Header("Authorization") String token, @Path("code") String couponCode);

    /**
     * RetrofitTasks stores the answer as the new user services; a 401 there refreshes the token.
     */
    @FormUrlEncoded
    @POST("api/purchases/free")
    Call<UserServicesDTO> buyFreePlan(@Header("Authorization") String token, @Field("planId") String planId,
                                      @Field("type") String type);

    /**
     * Response wrapper: a non-2xx answer arrives as a value, not an error, so callers must check
     * isSuccessful() and a null body.
     */
    @FormUrlEncoded
    @POST("api/purchases/vod")
    Observable<Response<UserServicesDTO>> inAppPurchaseVod(@Header("Authorization") String token, @Field("contentId") String contentId,
                                                           @Field("deviceId") String deviceId, @Field("deviceKind") String deviceKind,
                                                           @Field("osVersion") String osVersion, @Field("zip") String zip,
                                                           @Field("timeZone") String timeZone, @Field("packageName") String packageName,
                                                           @Field("productId") String productId, @Field("purchaseToken") String purchaseToken);

    /** restore: re-sends a purchase the store already knows (no new period is added). */
    @FormUrlEncoded
    @POST("api/purchases/plan")
    Observable<Response<UserServicesDTO>> inAppPurchasePlan(@Header("Authorization") String token, @Field("planId") String planId,
                                                            @Field("deviceId") String deviceId, @Field("deviceKind") String deviceKind,
                                                            @Field("osVersion") String osVersion, @Field("zip") String zip,
                                                            @Field("timeZone") String timeZone, @Field("packageName") String packageName,
                                                            @Field("productId") String productId, @Field("purchaseToken") String purchaseToken,
                                                            @Field("restore") boolean restore);

    /** Razor order for a VOD (with an optional coupon); answers {"id"}. */
    @FormUrlEncoded
    @POST("api/razor/orders")
    Observable<JsonObject> getOrderId(@Header("Authorization") String token, @Field("contentId") String contentId,
                                      @Field("currencyId") String currencyId, @Field("coupon") String coupon);

    /**
     * Plan counterpart of getOrderId, without currency or coupon.
     */
    @FormUrlEncoded
    @POST("api/razor/plan-orders")
    Observable<JsonObject> getOrderIdPlan(@Header("Authorization") String token, @Field("planId") String planId);

    /**
     * Its id is the one cancelRazorSubscription takes.
     */
    @FormUrlEncoded
    @POST("api/razor/subscriptions")
    Observable<JsonObject> getSubscriptionId(@Header("Authorization") String token, @Field("planId") String planId);

    /**
     * The raw answer is not parsed; the caller owns the ResponseBody and must close it.
     */
    @DELETE("api/razor/subscriptions/{id}")
    Call<ResponseBody> cancelRazorSubscription(@Header("Authorization") String token, @Path("id") String subscriptionId);

    // ---- campaigns and events

    /** The active campaign for a screen; 204 when there is none. */
    @GET("api/campaigns/active")
    Call<Campaign> getActiveCampaign(@Header("Authorization") String token, @Query("screen") String screen,
                                     @Query("userId") String userId, @Query("contentId") String contentId,
                                     @Query("contentType") String contentType);

    @POST("api/campaigns/impressions/{id}")
    Call<Void> putInsideAdImpression(@Header("Authorization") String token, @Path("id") String insideAdId);

    /** Answers the poll with the updated counts. */
    @FormUrlEncoded
    @POST("api/polls/{id}/votes")
    Observable<Poll> voteInsidePoll(@Header("Authorization") String token, @Field("answerId") String pollInfoId,
                                    @Path("id") String pollId);

    /**
     * Needs both token headers; a null eventId fails before sending.
     */
    @GET("api/events/{id}/qr-code")
    Call<EventQRCode> getEventQRCode(@Header("Authorization") String token, @Header("x-auth-token") String xAuthToken,
                                     @Path("id") String eventId);

    /** emails: comma-separated. */
    @FormUrlEncoded
    @POST("api/events/{id}/share")
    Call<Object> postShareEventToEmails(@Header("Authorization") String token, @Header("x-auth-token") String xAuthToken,
                                        @Path("id") String eventId, @Field("emails") String emails);

    /**
     * All events; getUserTickets narrows this to the user's tickets.
     */
    @GET("api/events")
    Call<List<Event>> getEvents(@Header("Authorization") String token, @Header("x-auth-token") String xAuthToken);

    /** The event of each of the user's tickets. */
    @GET("api/user/tickets")
    Call<List<Event>> getUserTickets(@Header("Authorization") String token, @Header("x-auth-token") String xAuthToken);
}
