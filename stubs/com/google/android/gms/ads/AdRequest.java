/* Stand-in for the Google Mobile Ads SDK's AdRequest (see AdView): the request that the app builds. */
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {
    public static final int GENDER_UNKNOWN = 0;

    private AdRequest() {
    }

    public static final class Builder {
        /**
         * Ignored here; the SDK sends extras.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public Builder setGender(int gender) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
