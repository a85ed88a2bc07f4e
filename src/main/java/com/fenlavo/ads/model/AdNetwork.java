/*
 * Lists the supported ad networks and tells whether each one's SDK is present. Most constants
 * check once for a marker class through the AppCharsets resources and cache the answer. Banner,
 * interstitial and native support default to that availability, and ADMOB native also needs an API
 * level above Lollipop. NONE falls back to false and FENLAVO is always available. geType and
 * optType map a case-insensitive name to a constant.
 */
package com.fenlavo.ads.model;

import android.os.Build;
import android.text.TextUtils;

import app.core2.AppCharsets;

import java.util.Locale;

public enum AdNetwork {

    NONE,

    ADMOB {
        @Override
        public boolean hasNative() {
            final int sdkVersion = Build.VERSION.SDK_INT;
            // Native ads need API 22 or higher, because LOLLIPOP is 21. On API 21 or lower this
            // returns false without checking for the class.
            return sdkVersion > Build.VERSION_CODES.LOLLIPOP ? isAvailable() : false;
        }

        @Override
        public boolean isAvailable() {
            // The class lookup runs only on the first call. Its true or false result is then
            // cached in the field.
            if (isAvailable == null) {
                AppCharsets charsets = AppCharsets.getInstance();
                isAvailable = charsets.getResources().isClassAvailable("com.google.android.gms.ads.MobileAds");
            }
            return isAvailable;
        }
    },

    FACEBOOK {
        @Override
        public boolean isAvailable() {
            if (isAvailable == null) {
                AppCharsets charsets = AppCharsets.getInstance();
                isAvailable = charsets.getResources().isClassAvailable("com.facebook.ads.AdSize");
            }
            return isAvailable;
        }
    },

    @Deprecated
    UNITY {
        @Override
        public boolean isAvailable() {
            if (isAvailable == null) {
                AppCharsets charsets = AppCharsets.getInstance();
                isAvailable = charsets.getResources().isClassAvailable("com.unity3d.services.monetization.UnityMonetization");
            }
            return isAvailable;
        }
    },

    YANDEX {
        @Override
        public boolean isAvailable() {
            if (isAvailable == null) {
                AppCharsets charsets = AppCharsets.getInstance();
                isAvailable = charsets.getResources().isClassAvailable("com.yandex.mobile.ads.common.MobileAds");
            }
            return isAvailable;
        }
    },

    INMOBI {
        @Override
        public boolean isAvailable() {
            if (isAvailable == null) {
                AppCharsets charsets = AppCharsets.getInstance();
                isAvailable = charsets.getResources().isClassAvailable("com.inmobi.sdk.InMobiSdk");
            }
            return isAvailable;
        }
    },

    APPLOVIN {
        @Override
        public boolean isAvailable() {
            if (isAvailable == null) {
                AppCharsets charsets = AppCharsets.getInstance();
                isAvailable = charsets.getResources().isClassAvailable("com.applovin.sdk.AppLovinSdk");
            }
            return isAvailable;
        }
    },

    FENLAVO {
        @Override
        public boolean isAvailable() {
            return true;
        }
    };

    /**
     * Null means the check has not run yet. Each constant has its own copy of this field.
     */
    protected Boolean isAvailable;

    /**
     * Null, empty or unknown names fall back to ADMOB. For example, "yandex" gives YANDEX and
     * "foo" gives ADMOB.
     */
    public static AdNetwork geType(String name) {
        AdNetwork type = optType(name);
        return type == null ? ADMOB : type;
    }

    public static AdNetwork optType(String name) {
        if (!TextUtils.isEmpty(name)) {
            try {
                // The ROOT locale keeps upper-casing independent of the device language. valueOf
                // throws for unknown names, and that is caught so the method returns null.
                return AdNetwork.valueOf(name.toUpperCase(Locale.ROOT));
            } catch (Throwable ignore) {
            }
        }
        return null;
    }

    public boolean hasBanner() {
        return isAvailable();
    }

    public boolean hasInterstitial() {
        return isAvailable();
    }

    public boolean hasNative() {
        return isAvailable();
    }

    /**
     * This is the answer for constants that do not override it, which here is only NONE.
     */
    public boolean isAvailable() {
        return false;
    }
}
