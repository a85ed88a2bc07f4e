/*
 * Holds remote ad configuration: slot configs for banner, interstitial and native, user settings,
 * a list of banner items and raw params. populate parses each section by key, and toJsonObject
 * writes only the sections that are present. mergeWith overlays another config onto this one.
 */
package com.fenlavo.ads.model;

import app.json.BannerList;
import app.json.JsonModel;
import app.json.JsonParser;
import app.json.Mergeable;
import org.json.JSONObject;

public class RemoteConfig extends JsonModel implements Mergeable<RemoteConfig> {

    protected AdSlotConfig banner;
    protected AdSlotConfig interstitial;
    protected AdSlotConfig nativeAd;
    protected RemoteUserSettings config;
    protected BannerList<BannerItem> banners;
    protected JSONObject params;

    @Override
    public void populate(JSONObject data) throws Throwable {
        if (data != null) {
            // Any exception aborts parsing silently. Sections parsed before it keep their new
            // values and later ones keep their previous values.
            try {
                banner = JsonParser.parseModel(data, "banner", AdSlotConfig.class);
                interstitial = JsonParser.parseModel(data, "interstitial", AdSlotConfig.class);
                nativeAd = JsonParser.parseModel(data, "native", AdSlotConfig.class);
                config = JsonParser.parseModel(data, "config", RemoteUserSettings.class);
                banners = readModelList(data, "banners", BannerItem.class);
                // optJSONObject returns null when "prms" is absent or is not an object.
                params = data.optJSONObject("prms");
            } catch (Throwable ignore) {
            }
        }
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (banner != null) {
                jsonObject.put("banner", banner.toJsonObject());
            }
            if (interstitial != null) {
                jsonObject.put("interstitial", interstitial.toJsonObject());
            }
            if (nativeAd != null) {
                jsonObject.put("native", nativeAd.toJsonObject());
            }
            if (config != null) {
                jsonObject.put("config", config.toJsonObject());
            }
            writeModelCollection(jsonObject, "banners", banners);
            // putOpt skips a null value, so absent params leave the key out.
            jsonObject.putOpt("prms", params);
        } catch (Throwable ignore) {
        }
        return jsonObject;
    }

    @Override
    public void mergeWith(RemoteConfig other) {
        if (other == null) {
            return;
        }
        // A missing local section adopts the other config's object by reference. An existing one
        // merges it in place. Params and banners, by contrast, are replaced wholesale whenever the
        // other config has them.
        if (this.banner == null) {
            this.banner = other.banner;
        } else {
            this.banner.mergeWith(other.banner);
        }
        if (this.interstitial == null) {
            this.interstitial = other.interstitial;
        } else {
            this.interstitial.mergeWith(other.interstitial);
        }
        if (this.nativeAd == null) {
            this.nativeAd = other.nativeAd;
        } else {
            this.nativeAd.mergeWith(other.nativeAd);
        }
        if (this.config == null) {
            this.config = other.config;
        } else {
            this.config.mergeWith(other.config);
        }
        if (other.params != null) {
            this.params = other.params;
        }
        if (other.banners != null) {
            this.banners = other.banners;
        }
    }
}
