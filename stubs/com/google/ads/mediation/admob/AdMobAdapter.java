/* Stand-in for the Google Mobile Ads SDK's AdMob adapter (see com.google.android.gms.ads.AdView): the class that names the extras. */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
