// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds: nothing to initialise here.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
