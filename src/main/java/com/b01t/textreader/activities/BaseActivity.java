/*
 * Base class for the app's screens. It sets each screen's layout and view binding, keeps a static
 * count of started screens, hides the speech service's floating overlay on resume, and fetches and
 * stores the server ad configuration. It also runs Play Billing for the "ad_free" product and the
 * consent form. Billing and consent run as chains: startBillingConnection or the connectivity
 * receiver connects the client, owned purchases are queried, and then either ad-free is granted or
 * consent is requested. Every finishing path meets in completeOnUiThread, which calls the
 * subclass's completion callback. Shared state lives in billingClient, AdHelper.canRequestAds and
 * the REMOVE_ADS_KEY preference.
 */
package com.b01t.textreader.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.b01t.textreader.R;
import com.b01t.textreader.application.BaseApplication;
import com.b01t.textreader.datalayers.retrofit.ApiInterface;
import com.b01t.textreader.datalayers.retrofit.RetrofitProvider;
import com.b01t.textreader.datalayers.serverad.OnAdLoaded;
import com.b01t.textreader.service.TextToSpeakService;
import com.common.module.model.AdDataResponse;
import com.common.module.model.AdsOfThisCategory;
import com.common.module.storage.AppPref;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.GsonBuilder;

import app.ui.dialog.AdDataStore;
import app.ui.dialog.AdHelper;
import app.ui.dialog.AppUtils;
import callbacks.CompletionCallback;
import ads.AdManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Subclasses supply the layout and the completion callback. This activity is itself the
 * purchases-updated listener for every billing client it builds, and the listener for
 * queryInAppPurchases results.
 */
public abstract class BaseActivity extends AppCompatActivity implements PurchasesUpdatedListener, PurchasesResponseListener {
    /**
     * Null until startBillingConnection, queryAdFreeProduct or the connectivity receiver builds
     * it, so queryInAppPurchases and launchPurchaseFlow need one of those to have run first.
     */
    private BillingClient billingClient;
    /**
     * Set only when a layout is given, so onDestroy must check it for null.
     */
    Unbinder unbinder;
    /**
     * Holds the last toast shown, so a new toast can cancel it before showing.
     */
    private Toast toast = null;
    final int requestCode = 1210;
    String[] keys = new String[0];
    /**
     * Static, so any screen can ask for an ad reload. The next activity to resume consumes it
     * once, and destroying any activity clears it.
     */
    public static boolean pendingAdRefresh = false;
    // Screens of the app that are started; none left means the app went to the background
    private static int startedScreens = 0;

    /**
     * Called each time a billing or consent chain ends, whether it succeeded or not. It may return
     * null, in which case nothing is notified.
     */
    protected abstract CompletionCallback getCompletionCallback();

    /**
     * Returning null skips both setContentView and view binding.
     */
    protected abstract Integer getLayoutResId();

    /**
     * Results come back through onQueryPurchasesResponse on this activity. The client must exist
     * and be connected.
     */
    void queryInAppPurchases() {
        this.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), this);
    }

    /**
     * Reads the ad-free flag, so callers must store REMOVE_ADS_KEY before calling this, or the
     * token is kept.
     */
    private void clearPushToken() {
        if (AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false)) {
            FirebaseMessaging.getInstance().deleteToken();
        }
    }

    /**
     * Fetches the ad configuration and stores it for AdDataStore readers. Without a network no
     * request is made and onAdLoaded is never called. Every other path reports true or false
     * exactly once, and true only when a list of ads was saved.
     */
    public void loadServerAds(final OnAdLoaded onAdLoaded) {
        if (AppUtils.isNetworkConnected(this)) {
            RetrofitProvider.createAdService(ApiInterface.class).getServerAdsUsingAppKey("YOUR_APP_KEY").enqueue(new Callback<AdDataResponse>() {
                @Override
                public void onFailure(Call<AdDataResponse> call, Throwable error) {
                    if (onAdLoaded != null) {
                        onAdLoaded.adLoad(false);
                    }
                }

                @Override
                public void onResponse(Call<AdDataResponse> call, Response<AdDataResponse> response) {
                    // A null body skips the try block and falls through to the false report after
                    // it.
                    if (response.body() != null) {
                        try {
                            AdDataResponse body = response.body();
                            if (body != null && !body.getIsError() && body.getData() != null) {
                                // Only the first data entry is read. An empty data list throws
                                // here and is caught below, where the callback is told no ad loaded.
                                List<AdsOfThisCategory> adsOfThisCategory = body.getData().get(0).getAdsOfThisCategory();
                                // Records whether the response carried a change status, whatever
                                // its value.
                                if (body.getChangeStatus() != null) {
                                    AppPref.getInstance(BaseActivity.this).setValue("isStatusChanged", true);
                                } else {
                                    AppPref.getInstance(BaseActivity.this).setValue("isStatusChanged", false);
                                }
                                // The old data is cleared and replaced only when ads arrived. An
                                // empty list leaves the previously stored configuration in place.
                                if (adsOfThisCategory.size() > 0) {
                                    AdDataStore.clearAdData(BaseActivity.this);
                                    String adData = new GsonBuilder().create().toJson(body);
                                    AdDataStore.saveAdData(BaseActivity.this, adData);
                                    if (onAdLoaded != null) {
                                        onAdLoaded.adLoad(true);
                                    }
                                } else {
                                    if (onAdLoaded != null) {
                                        onAdLoaded.adLoad(false);
                                    }
                                }
                            } else {
                                if (onAdLoaded != null) {
                                    onAdLoaded.adLoad(false);
                                }
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (onAdLoaded != null) {
                                onAdLoaded.adLoad(false);
                            }
                            return;
                        }
                    }
                    if (onAdLoaded != null) {
                        onAdLoaded.adLoad(false);
                    }
                }
            });
        }
    }

    /**
     * Looks up the platform's status bar dimension by name and returns 0 when the resource is not
     * found.
     */
    public int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Lets content draw behind a transparent status bar, then pads the given view down by the
     * bar's height so nothing sits under it. For a 63 px bar the view gets padding (0, 63, 0, 0),
     * which replaces any padding it had.
     */
    public void setWindowFullScreen(View view) {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Clears the translucent flag so that the status bar colour set on the next line is the
        // one shown.
        setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        if (!AppPref.getInstance(this).getValue("DARK_MODE_IS_ACTIVE", false)) {
            // In light mode the flags also take the bit setLightStatusBar toggles.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        view.setPadding(0, getStatusBarHeight(this), 0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Such subclasses manage their own content, and unbinder stays null.
        if (getLayoutResId() == null) {
            return;
        }
        setContentView(getLayoutResId().intValue());
        // Binding must follow setContentView because ButterKnife finds the views in the inflated
        // content.
        this.unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        if (this.unbinder != null) {
            this.unbinder.unbind();
        }
        // Destroying any screen drops a pending ad refresh, even one asked for by another screen.
        pendingAdRefresh = false;
        super.onDestroy();
    }

    public void launchActivity(Intent intent) {
        launchActivityWithOptions(intent, null, "", false, false, false, 0, 0);
    }

    /**
     * With a shared view v, the scene transition is used and only finishActivity is honoured.
     * addTransition, the animations and the interstitial flag apply only when v is null. Any
     * exception, such as no activity matching the intent, is printed and swallowed.
     */
    public void launchActivityWithOptions(Intent intent, View v, String transitionName, boolean addTransition, boolean finishActivity, boolean loadInterstitialAdWithThisActivity, int anim_start, int anim_exit) {
        try {
            if (v != null) {
                startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, v, transitionName).toBundle());
                if (finishActivity) {
                    finish();
                    return;
                }
                return;
            }
            startActivity(intent);
            if (addTransition) {
                overridePendingTransition(anim_start, anim_exit);
            }
            if (loadInterstitialAdWithThisActivity) {
                AdHelper.showInterstitialAd(this);
            }
            if (finishActivity) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets or clears the given bits in the window's layout flags. For example, flags 0x0C with
     * bits 0x04 and on false gives 0x08.
     */
    public void setWindowFlag(Activity activity, int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Both the dismissal of the form and a load error end in completeOnUiThread, so the subclass
     * callback fires either way.
     */
    public void loadConsentForm() {
        UserMessagingPlatform.loadConsentForm(this, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
            @Override
            public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                consentForm.show(BaseActivity.this, formError -> onConsentFormDismissed(formError));
            }

            private void onConsentFormDismissed(FormError formError) {
                // Read after dismissal, so the stored permission reflects the user's latest
                // choice.
                AdHelper.canRequestAds = UserMessagingPlatform.getConsentInformation(BaseActivity.this).canRequestAds();
                BaseActivity.this.completeOnUiThread();
            }
        }, formError -> onConsentError(formError));
    }

    public void showToast(String message, boolean isShow) {
        showToastWithDuration(message, isShow, Toast.LENGTH_LONG);
    }

    /**
     * Cancels any earlier toast first, so toasts replace each other rather than queue.
     */
    public void showToastWithGravity(String message, boolean isShow, int duration, int gravity) {
        if (isShow) {
            cancelToast();
            this.toast = Toast.makeText(this, message, duration);
            this.toast.setGravity(gravity, 0, 0);
            this.toast.show();
        }
    }

    public void showCenteredToast(String message, boolean isShow) {
        showToastWithGravity(message, isShow, Toast.LENGTH_LONG, Gravity.CENTER);
    }

    public void prepareSilentToast(String message) {
        showToastWithDuration(message, false, Toast.LENGTH_SHORT);
    }

    /**
     * When isShow is false nothing happens, and an earlier toast is not cancelled.
     */
    public void showToastWithDuration(String message, boolean isShow, int duration) {
        if (isShow) {
            cancelToast();
            this.toast = Toast.makeText(this, message, duration);
            this.toast.show();
        }
    }

    public void showShortToast(String message, boolean isShow) {
        showToastWithDuration(message, isShow, Toast.LENGTH_SHORT);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode != 0) {
            if (responseCode != 7) {
                completeOnUiThread();
                return;
            } else {
                queryInAppPurchases();
                return;
            }
        }
        if (purchases != null) {
            processPurchases(purchases);
        }
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> elements) {
        // The billing result is not checked here; the list is processed as given.
        processPurchases(elements);
    }

    /**
     * Only entries containing "ad_free" matter. In state 1 (purchased), an unacknowledged entry is
     * acknowledged first and granted in onPurchaseAcknowledged, while an acknowledged one is
     * granted here. State 0 clears the ad-free and pending flags, and state 2 marks the purchase
     * pending. Completion fires once for each granted entry and never for the other states.
     */
    private void processPurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains("ad_free") && purchase.getPurchaseState() == 1) {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    this.billingClient.acknowledgePurchase(acknowledgePurchaseParams, this.acknowledgeListener);
                } else {
                    // Ads are disabled and REMOVE_ADS_KEY stored before clearPushToken, which
                    // reads that flag.
                    AppPref.getInstance(this).setValue("EEA_USER", false);
                    AdHelper.canRequestAds = false;
                    AppPref.getInstance(this).setValue("REMOVE_ADS_KEY", true);
                    clearPushToken();
                    completeOnUiThread();
                }
            } else if (purchase.getProducts().contains("ad_free") && purchase.getPurchaseState() == 0) {
                AppPref.getInstance(this).setValue("REMOVE_ADS_KEY", false);
                AppPref.getInstance(this).setValue("IS_PURCHASE_PENDING", false);
            } else if (purchase.getProducts().contains("ad_free") && purchase.getPurchaseState() == 2) {
                AppPref.getInstance(this).setValue("IS_PURCHASE_PENDING", true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideOverlayWindow();
        // The flag is cleared before the manager check, so a null manager drops the refresh rather
        // than retrying.
        if (pendingAdRefresh) {
            pendingAdRefresh = false;
            AdManager adManager = AdManager.getInstance(BaseApplication.getInstance());
            boolean z = true;
            // The first loadAds argument comes from the IS_FROM_PLAY_STORE preference.
            boolean hasInternet = AppPref.getInstance(this).getValue("IS_FROM_PLAY_STORE", false);
            // The third argument stays true only when the user is not ad-free and consent allows
            // ads. For example, a stored ad-free flag turns it false.
            if (AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false) || !AdHelper.canRequestAds) {
                z = false;
            }
            boolean showCMPAdLoader = z;
            if (adManager == null) {
                return;
            }
            adManager.loadAds(hasInternet, true, showCMPAdLoader);
        }
    }

    /**
     * This always marks the app as open. The overlay is hidden only when the service is running,
     * the overlay is marked visible and overlay permission is still granted. On an exception the
     * visible flag stays set.
     */
    private void hideOverlayWindow() {
        AppPref.getInstance(this).setValue("IS_APP_OPEN", true);
        if (AppUtils.isServiceRunning(this, TextToSpeakService.class) && AppPref.getInstance(this).getValue("IS_OVERLAY_WINDOW_VISIBLE", false) && Settings.canDrawOverlays(this)) {
            try {
                TextToSpeakService.instance.overlayView.setVisibility(View.GONE);
                AppPref.getInstance(this).setValue("IS_OVERLAY_WINDOW_VISIBLE", false);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start is paired with onStop, which decrements the count and unregisters the
        // receiver registered here.
        startedScreens++;
        registerConnectivityReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Must match the registration in onStart; the two calls stay paired because both run once
        // per visible period.
        unregisterReceiver(this.connectivityReceiver);
        // The next screen starts before this one stops, so only leaving the app shows the floating window.
        if (--startedScreens == 0) {
            sendBroadcast(new Intent("EXIT_CLICK"));
        }
    }

    // Reconnects billing on network changes while ads are still shown
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ad-free users, and users who may not be shown ads, are left alone, so no billing
            // connection is made for them.
            if (AppPref.getInstance(BaseActivity.this).getValue("REMOVE_ADS_KEY", false) || !AdHelper.canRequestAds) {
                return;
            }
            if (BaseActivity.this.billingClient == null) {
                BaseActivity.this.billingClient = BillingClient.newBuilder(BaseActivity.this).setListener(BaseActivity.this).enablePendingPurchases().build();
            }
            // Connects only when the client is not ready, so later network changes do nothing once
            // connected. A failed setup fires no completion.
            if (!BaseActivity.this.billingClient.isReady()) {
                BaseActivity.this.billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == 0) {
                            BaseActivity.this.checkExistingPurchases();
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                });
            }
        }
    };

    /**
     * Listens for general connectivity changes and Wi-Fi state changes.
     */
    private void registerConnectivityReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        registerReceiver(this.connectivityReceiver, intentFilter);
    }

    private AcknowledgePurchaseResponseListener acknowledgeListener = billingResult -> onPurchaseAcknowledged(billingResult);

    /**
     * Grants ad-free and clears the pending flag only when the acknowledgement succeeded. On
     * failure nothing is stored and no completion fires.
     */
    private void onPurchaseAcknowledged(BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            AppPref.getInstance(this).setValue("EEA_USER", false);
            AdHelper.canRequestAds = false;
            AppPref.getInstance(this).setValue("REMOVE_ADS_KEY", true);
            clearPushToken();
            AppPref.getInstance(this).setValue("IS_PURCHASE_PENDING", false);
            completeOnUiThread();
        }
    }

    /**
     * A consent load error still completes, so callers waiting on the callback are not left
     * hanging.
     */
    private void onConsentError(FormError formError) {
        completeOnUiThread();
    }

    /**
     * The light-status-bar flag gives dark icons. The light branch sets it on the given view, while
     * the dark branch clears it on this activity's decor view.
     */
    public void setLightStatusBar(View view, Activity mActivity) {
        if (!AppPref.getInstance(this).getValue("DARK_MODE_IS_ACTIVE", false)) {
            view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            mActivity.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.colorStatusBarBgInLight));
            return;
        }
        mActivity.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.colorStatusBarBgInDark));
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

    }

    /**
     * When the client is not ready, it connects and calls itself again after a successful setup; a
     * failed setup stops silently. When ready, it fetches the ad_free details and starts the
     * purchase flow for each matching entry. The purchase result arrives in onPurchasesUpdated.
     */
    public void queryAdFreeProduct() {
        if (this.billingClient == null) {
            this.billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        }
        if (this.billingClient.isReady()) {
            QueryProductDetailsParams.Builder queryParams = QueryProductDetailsParams.newBuilder();
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("ad_free").setProductType("inapp").build());
            queryParams.setProductList(productList);
            this.billingClient.queryProductDetailsAsync(queryParams.build(), new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                    if (billingResult.getResponseCode() == 0) {
                        for (ProductDetails productDetails : productDetailsList) {
                            if ("ad_free".equals(productDetails.getProductId())) {
                                BaseActivity.this.launchPurchaseFlow(productDetails);
                            }
                        }
                    }
                }
            });
            return;
        }
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    BaseActivity.this.queryAdFreeProduct();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Builds a one-product flow. The outcome reaches onPurchasesUpdated because this activity is
     * the client's listener.
     */
    private void launchPurchaseFlow(ProductDetails productDetails) {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
        this.billingClient.launchBillingFlow(this, billingFlowParams);
    }

    /**
     * Runs only when IS_FROM_PLAY_STORE is true; otherwise it completes at once. After a
     * successful info update, the form is shown only if required. Dismissal stores EEA_USER as
     * true for any consent status other than 1, stores canRequestAds, and completes. A failed
     * update completes too.
     */
    private void requestConsent() {
        if (AppPref.getInstance(this).getValue("IS_FROM_PLAY_STORE", false)) {
            ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
            final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
            consentInformation.requestConsentInfoUpdate(this, params, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                @Override
                public void onConsentInfoUpdateSuccess() {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(BaseActivity.this, new ConsentForm.OnConsentFormDismissedListener() {
                        @Override
                        public void onConsentFormDismissed(FormError formError) {
                            AppPref.getInstance(BaseActivity.this).setValue("EEA_USER", consentInformation.getConsentStatus() != 1);
                            AdHelper.canRequestAds = consentInformation.canRequestAds();
                            BaseActivity.this.completeOnUiThread();
                        }
                    });
                }
            }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                @Override
                public void onConsentInfoUpdateFailure(FormError formError) {
                    BaseActivity.this.completeOnUiThread();
                }
            });
            return;
        }
        completeOnUiThread();
    }

    /**
     * The first purchased ad_free entry grants ad-free and ends the chain. With none, the consent
     * flow runs, and completion then comes from requestConsent. An unready client completes
     * immediately.
     */
    private void checkExistingPurchases() {
        if (this.billingClient.isReady()) {
            this.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    for (Purchase purchase : list) {
                        if (purchase.getProducts().contains("ad_free") && purchase.getPurchaseState() == 1) {
                            AdHelper.canRequestAds = false;
                            AppPref.getInstance(BaseActivity.this).setValue("REMOVE_ADS_KEY", true);
                            BaseActivity.this.clearPushToken();
                            BaseActivity.this.completeOnUiThread();
                            return;
                        }
                    }
                    BaseActivity.this.requestConsent();
                }
            });
        } else {
            completeOnUiThread();
        }
    }

    /**
     * The single point where the billing and consent chains end. It does nothing once the activity
     * is finishing, and otherwise posts the subclass callback to the UI thread, whichever thread
     * calls it.
     */
    public void completeOnUiThread() {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                BaseActivity.this.completeTask();
            }
        });
    }

    private void completeTask() {
        if (getCompletionCallback() != null) {
            getCompletionCallback().onComplete();
        }
    }

    protected void cancelToast() {
        if (this.toast != null) {
            this.toast.cancel();
        }
    }

    /**
     * Always builds a new client, replacing any existing one, then queries owned purchases once
     * setup reports 0 (OK). A failed setup or a disconnect fires no completion.
     */
    public void startBillingConnection() {
        this.billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    BaseActivity.this.queryInAppPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
}
