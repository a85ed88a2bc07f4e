/*
 * Turns a decoded Drawable into encoded bytes by dispatching on its runtime type. A
 * BitmapDrawable's bitmap is rewrapped as a bitmap resource for the bitmap transcoder, a
 * GifDrawable goes to the GIF transcoder as it is, and any other drawable yields null. The pool
 * and both delegates come from the caller.
 */
package app.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.load.engine.Resource;

/**
 * An {@link ResourceTranscoder} that converts {@link android.graphics.drawable.Drawable Drawables}
 * that are either {@link android.graphics.drawable.BitmapDrawable BitmapDrawables} or
 * {@link GifDrawable GifDrawables} to bytes.
 */
public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
    private final BitmapPool bitmapPool;
    private final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
    private final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;

    public DrawableBytesTranscoder(
            BitmapPool bitmapPool,
            ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder,
            ResourceTranscoder<GifDrawable, byte[]> gifTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    @SuppressWarnings("unchecked")
    private static Resource<GifDrawable> asGifResource(Resource<Drawable> toConvert) {
        // The unchecked double cast compiles only through the raw type and is not checked at
        // runtime; transcode calls it only after an instanceof GifDrawable test.
        return (Resource<GifDrawable>) (Resource) toConvert;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Drawable> toTranscode, Options options) {
        Drawable drawable = toTranscode.get();
        if (drawable instanceof BitmapDrawable) {
            // The bitmap is wrapped with bitmapPool so that recycling the new resource can hand
            // the bitmap back to that pool.
            return bitmapTranscoder.transcode(
                    BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), bitmapPool), options);
        } else if (drawable instanceof GifDrawable) {
            return gifTranscoder.transcode(asGifResource(toTranscode), options);
        } else {
            // Any other Drawable, such as a color or vector drawable, yields null, which callers
            // have to handle.
            return null;
        }
    }
}
