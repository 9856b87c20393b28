package com.google.android.ump;

import android.app.Activity;

/**
 * Stand-in for the User Messaging Platform (consent SDK) consent information: the update always
 * succeeds, consent is not required (status 1, NOT_REQUIRED) and ads may be requested.
 */
public class ConsentInformation {

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
        successListener.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        return 1;
    }

    public boolean canRequestAds() {
        return true;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
