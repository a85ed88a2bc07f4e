/*
 * Hosts the shared privacy policy screen under the app's own theme.
 */
package com.sdk.privacypolicy.age;

import android.os.Bundle;

import com.fenlavo.privacypolicy.view.BasePrivacyPolicyActivity;
import com.sunraylabs.tags_for_promo.R;

public class PrivacyPolicyActivity extends BasePrivacyPolicyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the views the base class builds there pick up this theme.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }
}
