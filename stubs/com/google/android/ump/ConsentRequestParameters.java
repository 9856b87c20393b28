package com.google.android.ump;

/**
 * Stand-in for the User Messaging Platform (consent SDK) request parameters.
 */
public class ConsentRequestParameters {

    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
