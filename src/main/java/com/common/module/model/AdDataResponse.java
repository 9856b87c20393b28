/*
 * Response body that Gson fills by reflection from JSON keys named like the fields: an error flag,
 * a list of categories each holding its ads, and a ChangeStatus block. Keys missing from the JSON
 * leave null or false.
 */
package com.common.module.model;

import java.util.List;

public class AdDataResponse {
    private boolean isError;
    private List<Data> data;
    private ChangeStatus changeStatus;

    public boolean getIsError() {
        return isError;
    }

    public List<Data> getData() {
        return data;
    }

    public ChangeStatus getChangeStatus() {
        return changeStatus;
    }

    public static class Data {
        private List<AdsOfThisCategory> adsOfThisCategory;

        public List<AdsOfThisCategory> getAdsOfThisCategory() {
            return adsOfThisCategory;
        }
    }
}
