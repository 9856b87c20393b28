package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's load error: every ad load fails with one.
 */
public class LoadAdError {
}
