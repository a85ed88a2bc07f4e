package app.events;

import com.fenlavo.ads.model.AdNetwork;
import com.fenlavo.ads.model.AdsError;

/**
 * An ad network's state change on the ad event bus: type 1 when the network is ready, 5 when it
 * failed or timed out, with the error when there is one; 3 when a placement (adId) is ready.
 */
public class Event {

    private final AdNetwork network;
    private final int type;
    private final AdsError error;
    private String adId;

    public Event(AdNetwork network, int type) {
        this(network, type, (AdsError) null);
    }

    public Event(AdNetwork network, int type, AdsError error) {
        this.network = network;
        this.type = type;
        this.error = error;
    }

    public Event(AdNetwork network, int type, String adId) {
        this(network, type, (AdsError) null);
        this.adId = adId;
    }

    public AdNetwork getNetwork() {
        return network;
    }

    public int getType() {
        return type;
    }

    public AdsError getError() {
        return error;
    }

    public String getAdId() {
        return adId;
    }
}
