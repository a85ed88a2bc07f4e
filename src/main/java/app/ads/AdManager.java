package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.view.View;

import ads.config.ConfigProvider;
import ads.mediation.AdNetworkManager;
import com.fenlavo.ads.model.AdNetwork;
import com.fenlavo.ads.model.RemoteUserSettings;

/**
 * The one ad manager: holds the checker and the ad networks, and answers what the user's consent
 * and age allow. With an ad-free purchase no network is enabled and no ads are created.
 */
public final class AdManager implements ConfigProvider {

    private static final AdManager INSTANCE = new AdManager();

    private Context context;
    private AdChecker adChecker;
    private AdNetworkManager networks;
    /**
     * Seconds a controller waits for its network; null means the configured loading delay.
     */
    private Integer timeout;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Builds the networks for this checker and configures them from the ads configuration; the
     * SDKs themselves are started by the screen that shows ads.
     */
    public void initialize(Context context, AdChecker checker) {
        this.context = context.getApplicationContext();
        adChecker = checker;
        networks = new AdNetworkManager(context.getApplicationContext(), checker, this);
        networks.initialize(null);
    }

    public AdChecker getAdChecker() {
        return adChecker;
    }

    public AdNetworkManager getNetworks() {
        return networks;
    }

    public boolean isInitialized() {
        return networks != null && networks.isInitialized();
    }

    public boolean isAdsEnabled() {
        return adChecker != null && !adChecker.isAdFree();
    }

    /**
     * Banner views are built for the networks only kept for testing when the app is debuggable.
     */
    public boolean isDebug() {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * A network forced for one format while testing; none is forced in this build.
     */
    public AdNetwork getForcedNetwork(String format) {
        return null;
    }

    public long getTimeout() {
        if (timeout != null) return timeout;
        return adChecker == null ? 10 : settings().getAdLoadingDelay();
    }

    public Builder builder() {
        return new Builder();
    }

    public boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public Activity getActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void setConsent(boolean isEea, boolean personalized) {
        settings().setUserInEea(isEea);
        settings().setPersonalizationAllowed(personalized);
    }

    public void setAge(int age) {
        settings().setUserAge(age);
    }

    public void onClick(AdNetwork network, String format) {
        adChecker.reportClick(network.name() + "_" + format);
    }

    public void onViewed(AdNetwork network, String format) {
        adChecker.reportImp(network.name() + "_" + format);
    }

    private RemoteUserSettings settings() {
        return adChecker.getRepository().getConfig();
    }

    @Override
    public boolean isConfigReady() {
        return adChecker != null;
    }

    @Override
    public boolean isAdsAllowed() {
        return !isUnderAge();
    }

    /**
     * Ads are not personalised without the user's consent.
     */
    @Override
    public boolean isRestricted() {
        return !getPersonalized();
    }

    @Override
    public boolean getPersonalized() {
        return Boolean.TRUE.equals(settings().getPersonalizationAllowed());
    }

    @Override
    public boolean isConsentRequired() {
        return Boolean.TRUE.equals(settings().getUserInEea());
    }

    /**
     * Below the configured minimum age; an unset age or minimum (-1) is never under age.
     */
    @Override
    public boolean isUnderAge() {
        int age = settings().getUserAge();
        return age >= 0 && age < settings().getMinAllowedAge();
    }

    @Override
    public boolean isChildDirected() {
        return isUnderAge();
    }

    @Override
    public int getAgeLimit() {
        return settings().getAdultAge();
    }

    @Override
    public int getAgeRating() {
        return settings().getUserAge();
    }

    public final class Builder {

        public Builder setTimeout(int seconds) {
            timeout = seconds;
            return this;
        }

        public AdNetworkManager build() {
            return networks;
        }
    }
}
