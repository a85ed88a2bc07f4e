/*
 * Loads the "jpeg-jni" native library, then passes a context and an index to native code and
 * caches the two strings native code returns for that index. load must run before getCodec or
 * getDescription, which otherwise return null.
 */
package com.lansavia;

import android.content.Context;

import app.core2.JniLoader;

public final class JPEG {

    private String codec;
    private String description;

    private void initNative(Context context, int i) {
        CSiLseU1w1(context, i);
        codec = imefN1q9w0(i);
        description = lD4cbsEYwC(i);
    }

    public final String getCodec() {
        return codec;
    }

    public String getDescription() {
        return description;
    }

    public final JPEG load(Context context, int i) {
        JniLoader.loadLibrary(context, "jpeg-jni", "libjpeg-jni.so");
        initNative(context, i);
        return this;
    }

    private native int CSiLseU1w1(Context context, int i);

    private native String imefN1q9w0(int i);

    private native String lD4cbsEYwC(int i);
}
