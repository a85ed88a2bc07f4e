/*
 * Holds one ad placement: its network, request options, placement id and any extra ids. All values
 * are set in the constructor, and getters cover all fields except the extra ids.
 */
package com.fenlavo.ads.model;

import adconfig.AdRequestOptions;

public class AdUnit {

    private String[] extraIds;
    private String placementId;
    private AdNetwork network;
    private AdRequestOptions settings;

    /**
     * When no extra ids are passed, the varargs parameter is an empty array.
     */
    public AdUnit(AdNetwork network, AdRequestOptions settings, String placementId, String... extraIds) {
        this.extraIds = extraIds;
        this.network = network;
        this.settings = settings;
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public AdNetwork getNetwork() {
        return network;
    }

    public AdRequestOptions getSettings() {
        return settings;
    }
}
