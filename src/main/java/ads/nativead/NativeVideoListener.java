package ads.nativead;

/**
 * Video events of a native ad, heard apart from its ad callbacks.
 */
public interface NativeVideoListener {

    void onVideoStart();

    void onVideoPlay();

    void onVideoPause();

    void onVideoEnd();
}
