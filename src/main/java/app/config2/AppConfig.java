/*
 * Persists app-wide remote settings and local bookkeeping as one JSON object. fromJson and toJson
 * map each field to a storage key, mergeWith copies a freshly downloaded AppSettings in, and each
 * mark or postpone method changes a field and then calls save(). Several fields hold the next due
 * time in epoch milliseconds rather than a past time. The is...Due checks compare
 * System.currentTimeMillis() against those fields, and the postpone methods push them forward by
 * an interval from ServiceLocator. Version checks compare stored versions with the running version
 * code from ServiceLocator. An optional plugin, created lazily from a class, receives the raw
 * values map on load, reload and detach.
 */
package app.config2;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.billing.PlacementManager;
import app.di.ServiceLocator;
import app.json.ConfigBase;
import app.json.JsonParser;
import app.json.Mergeable;
import settings.AppSettings;
import settings.Campaign;

import org.json.JSONObject;

/**
 * ストレージで保存される設定.
 */
@SuppressWarnings({"deprecation", "WeakerAccess", "unused"})
@Deprecated
public final class AppConfig
        extends ConfigBase
        implements Mergeable<AppSettings> {

    // member -----------------------------------------
    private int storedAppVersion; // 設定取得時のアプリバージョン
    // App version code recorded by markPpVersionApplied. isPpVersionOutdated is true while it is
    // below the running version code, and getStoredVersionPair exposes it as the first element.
    private int ppVersion;
    // Set by postponeAppVersionCheck. isAppVersionCheckDue only consults it when a newer
    // appVersion is known.
    private long appVersionCheckingTime; // ミリ秒単位の指定日時

    private int appVersion; //! 推奨されるアプリの最新バージョン 欠落値の場合はローカル値
    private int appVersionMin; //! 必須のアプリ最低バージョン

    private int backendDataVersion; //! 推奨されるDataのバージョン
    private int backendDataVersionMin; //! 必須のData最低バージョン

    private int appDataVersion; //! アプリが持つデータのバージョン

    // Holds a future due time, not a past one. isBlnUpdateDue turns true once the clock reaches
    // it, and postponeBlnUpdate moves it forward.
    private long lastBlnUpTime; // ミリ秒単位の指定日時

    // Moved forward by postponeSettingsUpdate, which also records storedAppVersion at the same
    // time.
    private long lastSettingsUpdateTime; //! 設定の次回更新時刻（ミリ秒）
    // Starts at now plus the first rating delay in resetState. markRated sets it to 0, and
    // postponeRatingCheck sets it to now plus the rating interval.
    private long ratingCheckingTime; //! 毎回の判定用
    private boolean rated;

    // mergeWith keeps the old value only when it receives -1. Unlike the version fields, an
    // incoming 0 is accepted here.
    private int ratingType;

    @Deprecated
    private Campaign campaign;

    private String shownCampaignUrl; // url of the campaign last marked shown

    // True after resetState and when missing from storage, but mergeWith turns a null incoming
    // value into false.
    private boolean payment;

    @Deprecated
    private String bkgConsent;

    @Deprecated
    private String frgConsent;

    private String consent;

    private String email;

    private String website;
    private String devPage;
    private String packageName;
    private String tos;
    private String privacyPolicy;

    private boolean analytic; //! analytics開始フラグ

    @Nullable
    @Deprecated
    private Map<String, Object> values; //! パラメータ

    // Volatile so that the double-checked creation in getPlugin can read it without taking the
    // lock. Once set it is kept for the life of this object; detachPlugin does not clear it.
    @Nullable
    private volatile BaseSettings plugin;


    /// Lifecycle ======================================================================================

    private
    AppConfig() {

        // load() is inherited from ConfigBase and runs before create() returns, so every instance
        // has gone through it.
        load();
    }

    public static
    AppConfig create() {

        return new AppConfig();
    }

    @Override
    protected
    void fromJson(@NonNull JSONObject json)
            throws Throwable {

        // optInt yields 0 for a missing key. With storedAppVersion at 0, isSettingsUpdateDue
        // treats any positive running version code as newer.
        storedAppVersion = json.optInt("storedAppVersion");

        // For a missing pgrd_pp_von key the default is one below the stored app version. For
        // example, storedAppVersion 42 gives 41, so isPpVersionOutdated is true on version 42
        // until markPpVersionApplied runs; a stored 0 stays 0 rather than becoming -1.
        final int ppVersion_ = storedAppVersion == 0 ? 0 : storedAppVersion - 1;
        ppVersion = json.optInt("pgrd_pp_von", ppVersion_);

        // Defaults to the running version code, so without a stored value isAppVersionCheckDue
        // sees no newer version and returns false.
        appVersion = json.optInt("appVersion", ServiceLocator.getInstance().getConfig().getVersionCode());
        appVersionMin = json.optInt("appVersionMin");
        appVersionCheckingTime = json.optLong("appVersionCheckingTime");

        backendDataVersion = json.optInt("backendDataVersion");
        backendDataVersionMin = json.optInt("backendDataVersionMin");

        appDataVersion = json.optInt("appDataVersion");

        // Missing time keys read as 0, which lies in the past. The matching checks
        // (isSettingsUpdateDue, isBlnUpdateDue, isRatingCheckingTimePassed) therefore report due
        // straight away.
        lastSettingsUpdateTime = json.optLong("lastSettingsUpdateTime");
        lastBlnUpTime = json.optLong("lastBlnUpTm");
        ratingCheckingTime = json.optLong("ratingCheckingTime");
        rated = json.optBoolean("rated");

        ratingType = json.optInt("ratingType", 0);

        // If this yields null, getCampaign substitutes an empty Campaign when it is next called.
        campaign = JsonParser.parseModel(json, "campaign", Campaign.class);
        shownCampaignUrl = json.optString("shownCampaignUrl", null);

        payment = json.optBoolean("payment", true);

        analytic = json.optBoolean("analytic", false);
        privacyPolicy = json.optString("privacyPolicy");
        tos = json.optString("tos");
        bkgConsent = json.optString("bkgConsent", "UMP");
        frgConsent = json.optString("frgConsent", "UMP");
        consent = json.optString("consent", "UMP");
        email = json.optString("email", "support@app.example");
        website = json.optString("website");
        devPage = json.optString("devPage");
        packageName = json.optString("packageName");

        // When the key is absent, values keeps its current content, which is null on a fresh
        // instance. getPaywallAnimationJson then returns an empty string.
        if (json.has("values")) {
            final JSONObject valuesJ = (JSONObject) json.get("values");
            values = JsonParser.toMap(valuesJ);
        }
    }

    @Override
    protected
    void resetState() {

        // Holds the rating prompt back by the first-delay interval from now instead of allowing it
        // at once.
        ratingCheckingTime = System.currentTimeMillis() + ServiceLocator.getInstance()
                                                                        .getIntervals()
                                                                        .getRatingFirstDelay();

        payment = true;

        // although it's read from setting parameters usually, set to disable as default.
        analytic = false;
    }

    @Override
    protected
    void toJson(@NonNull JSONObject json)
            throws Throwable {

        // Each key here matches one read in fromJson, including pgrd_pp_von and lastBlnUpTm.
        // Renaming a key on one side only would lose that field on the next read.
        json.put("storedAppVersion", storedAppVersion);
        json.put("pgrd_pp_von", ppVersion);
        json.put("appVersion", appVersion);
        json.put("appVersionMin", appVersionMin);
        json.put("appVersionCheckingTime", appVersionCheckingTime);
        json.put("backendDataVersion", backendDataVersion);
        json.put("backendDataVersionMin", backendDataVersionMin);
        json.put("appDataVersion", appDataVersion);
        json.put("lastSettingsUpdateTime", lastSettingsUpdateTime);
        json.put("lastBlnUpTm", lastBlnUpTime);
        json.put("ratingCheckingTime", ratingCheckingTime);
        json.put("rated", rated);
        json.put("ratingType", ratingType);

        // Goes through getCampaign rather than the field. A null campaign is therefore written as
        // an empty Campaign object, and the field is filled in as a side effect.
        json.put("campaign", getCampaign().toJsonObject());
        json.put("shownCampaignUrl", shownCampaignUrl);
        json.put("payment", payment);
        json.put("analytic", analytic);
        json.put("privacyPolicy", privacyPolicy);
        json.put("tos", tos);
        json.put("bkgConsent", bkgConsent);
        json.put("frgConsent", frgConsent);

        json.put("consent", consent);
        json.put("email", email);
        json.put("website", website);
        json.put("devPage", devPage);
        json.put("packageName", packageName);

        final JSONObject j = JsonParser.toJson(values);
        json.put("values", j);
    }


    @NonNull
    @Override
    protected
    String getStorageKey() {

        return KEY_PREFIX + "u1HTUa6rBd";
    }

    /// その他 ======================================================================================

    /**
     * Campaign情報を返す.
     */
    @Deprecated
    @NonNull
    public Campaign getCampaign() {

        // Lazy creation means this getter never returns null.
        if (campaign == null) {

            campaign = new Campaign();
        }

        return campaign;
    }

    /**
     * A campaign with a url that has not been marked shown yet.
     */
    public boolean hasCampaign() {

        // For example, if campaign.url equals shownCampaignUrl this is false. A later mergeWith
        // bringing a different non-empty url makes it true again.
        return campaign != null && !TextUtils.isEmpty(campaign.url) && !campaign.url.equals(shownCampaignUrl);
    }

    public void markCampaignShown() {

        // Records the current url so that hasCampaign stays false until a campaign with another
        // url arrives.
        shownCampaignUrl = getCampaign().url;
        save();
    }

    /**
     * 未評価の場合、評価を促すか.
     *
     * @return trueはアラート表示を促す.
     */
    public final
    boolean shouldShowRating() {

        // markRated sets rated, so after that this stays false whatever the time.
        return !rated && isRatingCheckingTimePassed();
    }

    public final
    boolean isRatingCheckingTimePassed() {

        // 最終確認から設定作数期間たったか。
        return System.currentTimeMillis() > ratingCheckingTime;
    }


    /**
     * Bln情報の更新時刻を過ぎたか判定する.
     *
     * @return trueは再取得を促す.
     */
    public
    boolean isBlnUpdateDue() {

        // Uses >= where the other due checks use >, so a due time exactly equal to now already
        // counts.
        return System.currentTimeMillis() >= lastBlnUpTime;
    }


    /**
     * デザータのアップデートが必要か判定する.
     * <p>
     * アプリケーション内のバージョンとの比較。
     *
     * @return trueはダウンロードを促す
     */
    public final
    boolean isDataUpdateNeeded() {

        // Only the recommended backendDataVersion is compared; backendDataVersionMin plays no
        // part. For example, local 3 against backend 4 gives true until markDataVersionApplied
        // copies 4 over.
        return appDataVersion < backendDataVersion;
    }


    /**
     * 設定のアップデートが必要か判定する.
     * <p>
     * アプリケーションのバージョンアップ時、もしくは設定の定期確認タイミングの判定。
     * 設定はアプリバージョンと紐付けているので、アプリのバージョンアップ時に更新をかけることが目的。
     *
     * @return trueはダウンロードを促す
     */
    public
    boolean isSettingsUpdateDue() {

        // 定期確認の時間が経過しているか
        final boolean timePassed = System.currentTimeMillis() > lastSettingsUpdateTime;
        if (timePassed) return true;

        //未更新のアプリバージョンが検出されたか?
        // 前回設定取得時の版数と異なるか。そうしたらアップデートかけよう。
        // アプリのバージョンアップタイミングを検出。設定取得時のアプリバージョンと現在のアプリバージョンが異なっている場合
        final int currentAppVersion = ServiceLocator.getInstance().getConfig().getVersionCode();
        // For example, if settings were fetched on version 41 and the app now runs 42, then 42 >
        // 41 forces a refetch even before lastSettingsUpdateTime. A lower running version does
        // not.
        return currentAppVersion > storedAppVersion;
    }


    /**
     * アプリの更新が「必須」かどうか判定する.
     *
     * @return trueは当該バージョンが利用不可能
     */
    public final
    boolean isUpdateRequired() {

        final int currentAppVersion = ServiceLocator.getInstance().getConfig().getVersionCode();
        // For example, running 10 with appVersionMin 12 and appVersion 15 gives true. With
        // appVersionMin 12 but appVersion 11 it gives false, because the minimum must not exceed
        // the recommended version.
        return currentAppVersion < appVersionMin && appVersionMin <= appVersion;
    }


    public
    String getPackageName() {

        // 設定値とbaseのパッケージ名が共に空ならContextのパッケージ名を使う

        if (TextUtils.isEmpty(packageName) && TextUtils.isEmpty(ServiceLocator.getInstance().getConfig().getPackageName())) {

            // The Context package name is cached in the field, without save(), only when both
            // names are empty. If only the base config has a name, the stored value is returned as
            // is.
            packageName = ServiceLocator.getInstance().getContext().getPackageName();
        }

        return packageName;
    }


    /**
     * 保存された表示をapplication versionの比較で利用したい場合のペータオブジェクトを返す.
     */
    @NonNull
    public
    Pair<Integer, Integer> getStoredVersionPair() {

        // first: 保存されたppVersion
        // second: application version
        final int currentAppVersion = ServiceLocator.getInstance().getConfig().getVersionCode();
        return new Pair<>(ppVersion, currentAppVersion);
    }

    public
    String getConsent() {
        return consent;
    }

    public
    String getDevPage() {
        return devPage;
    }

    public
    String getEmail() {
        return email;
    }

    public
    String getPrivacyPolicy() {

        return privacyPolicy;
    }

    public
    int getRatingType() {
        return ratingType;
    }

    public
    String getTos() {

        return tos;
    }

    /**
     * The paywall's Lottie animation as JSON text, from the "pwAnim" parameter; empty when unset.
     */
    public
    String getPaywallAnimationJson() {

        // Any non-null value is turned into text with toString. A missing values map or a missing
        // key yields an empty string.
        final Object json = values != null ? values.get("pwAnim") : null;
        return json != null ? json.toString() : "";
    }

    @Deprecated
    public
    <V extends BaseSettings> V getPlugin(@NonNull Class<V> clazz) {

        // Only the first successful creation uses clazz. Later calls return the cached instance
        // through an unchecked cast, whatever class is passed.
        BaseSettings current = plugin;
        if (current == null) {

            // The second null check under the lock keeps two threads from both creating and
            // loading a plugin.
            synchronized (BaseSettings.class) {

                current = plugin;
                if (current == null) {
                    try {
                        current = clazz.newInstance();
                        // Stored after load even when load fails, so a load failure still leaves
                        // the plugin cached and returned. A failing newInstance returns null and
                        // is retried on the next call.
                        try {
                            current.load(values);
                        } finally {
                            plugin = current;
                        }
                    } catch (final Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return (V) current;
    }

    public
    String getWebsite() {
        return website;
    }

    public
    boolean isAnalytic() {
        return analytic;
    }

    public
    boolean isPpVersionOutdated() {

        final int currentAppVersion = ServiceLocator.getInstance().getConfig().getVersionCode();
        return ppVersion < currentAppVersion;
    }

    public
    boolean isPayment() {

        return payment;
    }

    @Deprecated
    public
    void detachPlugin() {

        try {
            // Any Throwable from the plugin is swallowed, and the plugin reference stays set
            // afterwards.
            if (plugin != null) {
                plugin.onDetach(values);
            }
        } catch (Throwable ignore) {
        }
    }

    public
    void postponeBlnUpdate() {

        long blnUpdateInterval = ServiceLocator.getInstance().getIntervals().getBlnUpdateInterval();
        // A zero interval from ServiceLocator is replaced by 6 hours, which is 21,600,000 ms.
        if (blnUpdateInterval == 0) {
            // あり得る? とりあえず6時間くらい
            blnUpdateInterval = TimeUnit.HOURS.toMillis(6);
        }
        lastBlnUpTime = System.currentTimeMillis() + blnUpdateInterval;
        save();
    }

    public
    void postponeSettingsUpdate() {

        long settingsUpdateInterval = ServiceLocator.getInstance().getIntervals().getSettingsUpdateInterval();
        // A zero interval is replaced by 12 hours, which is 43,200,000 ms.
        if (settingsUpdateInterval == 0) {
            // あり得る? とりあえず12時間くらい
            settingsUpdateInterval = TimeUnit.HOURS.toMillis(12);
        }
        lastSettingsUpdateTime = System.currentTimeMillis() + settingsUpdateInterval;

        // 設定取得時のアプリバージョンも控えておく
        storedAppVersion = ServiceLocator.getInstance().getConfig().getVersionCode();
        save();
    }


    public final
    void markRated() {
        // ユーザの評価
        rated = true;
        // A value of 0 makes isRatingCheckingTimePassed true, but shouldShowRating still returns
        // false because rated is now set.
        ratingCheckingTime = 0;
        save();
    }

    public
    void markDataVersionApplied() {

        // Closes the gap that isDataUpdateNeeded checks, until mergeWith brings a higher
        // backendDataVersion.
        appDataVersion = backendDataVersion;
        save();
    }

    public
    void markPpVersionApplied() {

        // Makes isPpVersionOutdated false until the app runs a higher version code.
        ppVersion = ServiceLocator.getInstance().getConfig().getVersionCode();
        save();
    }


    /**
     * アプリ最新バージョンの確認からの猶予時間を設定する.
     */
    public final
    void postponeAppVersionCheck() {

        long appVersionCheckInterval = ServiceLocator.getInstance().getIntervals().getAppVersionCheckInterval();
        // There is no zero-interval fallback here, so an interval of 0 makes the check due again
        // as soon as the clock moves past now.
        appVersionCheckingTime = System.currentTimeMillis() + appVersionCheckInterval;
        save();
    }

    public final
    void postponeRatingCheck() {

        long ratingCheckingInterval = ServiceLocator.getInstance().getIntervals().getRatingInterval();
        // ミリ秒単位.
        ratingCheckingTime = System.currentTimeMillis() + ratingCheckingInterval;
        save();
    }

    @Override
    public
    void mergeWith(@Nullable final AppSettings settings) {

        // A null settings object leaves every field and the stored state untouched.
        if (settings == null) {

            return;
        }

        // 0と-1は無効値として現在の値を保持する

        int t = settings.getActualAppVersion();
        // For example, a stored appVersion of 15 survives an incoming 0 or -1, while an incoming
        // 16 replaces it. The same rule applies to the three version fields below.
        if (t != 0 && t != -1) {
            appVersion = t;
        }

        t = settings.getMinAppVersion();
        if (t != 0 && t != -1) {
            appVersionMin = t;
        }

        t = settings.getActualDataVersion();
        if (t != 0 && t != -1) {
            backendDataVersion = t;
        }

        t = settings.getMinDataVersion();
        if (t != 0 && t != -1) {
            backendDataVersionMin = t;
        }

        // These fields are copied as given, unlike the version fields, so a null from settings
        // replaces the stored value.
        campaign = settings.getCampaign();

        final Boolean p = settings.getPayment();
        // An absent payment flag becomes false here, whereas fromJson and resetState default it to
        // true.
        payment = p == null ? false : p;

        final Boolean b = settings.getAnalytic();
        analytic = b == null ? false : b;
        privacyPolicy = settings.getPrivacyPolicy();
        tos = settings.getTos();
        bkgConsent = settings.getBkgConsent();
        frgConsent = settings.getFrgConsent();
        consent = settings.getConsent();
        email = settings.getEmail();
        // 公式webpage
        website = settings.getWebsite();
        devPage = settings.getDevPage();
        packageName = settings.getPackageName();

        t = settings.getRatingType();
        if (t != -1) {
            ratingType = t;
        }

        values = settings.getValues();

        // The help videos' source is kept under its own key, where the help screen reads it.
        final ResourceSettings help = new ResourceSettings();
        // The help and billing parts are applied before this object's save. The plugin is notified
        // last, so it reloads from the values map that has already been replaced.
        help.mergeWith(settings.getHelp());
        help.save();
        // The placements and the paywall's offer come with the billing settings.
        PlacementManager.INSTANCE.applyUpdate(settings.getBilling());

        save();

        // プラグインに更新を通知する
        notifyPluginUpdated();
    }

    /**
     * アプリ最新バージョンの確認を行うべきか.
     *
     * @return trueは確認すべきの合図
     */
    public final
    boolean isAppVersionCheckDue() {

        final int currentAppVersion = ServiceLocator.getInstance().getConfig().getVersionCode();
        // For example, running 10 with appVersion 11 and appVersionCheckingTime 0 gives true. Once
        // the running version reaches appVersion, the timer is ignored.
        final boolean hasNewerAppVersion = currentAppVersion < appVersion;
        if (hasNewerAppVersion) {

            return System.currentTimeMillis() > appVersionCheckingTime;
        } else {

            return false;
        }
    }

    @Deprecated
    public
    void notifyPluginUpdated() {

            try {
                // Passes the current values map. Exceptions from the plugin are swallowed, so
                // mergeWith still returns normally.
                if (plugin != null) {
                    plugin.reload(values);
                }
            } catch (Throwable ignore) {
            }

    }

}
