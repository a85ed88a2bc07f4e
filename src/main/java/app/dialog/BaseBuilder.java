/*
 * Collects dialog settings through chained setters, each storing one value and returning the
 * builder as the concrete subclass B, so a subclass's own methods stay reachable mid-chain.
 * Setters that take an int treat it as a resource id and resolve it at once through AppCharsets or
 * DrawableResolver, so those must be ready when the setter runs, while String setters keep the
 * value as given.
 */
package app.dialog;

import android.graphics.drawable.Drawable;

import app.compat.DrawableResolver;
import app.core2.AppCharsets;
import app.res.TagConfig;

public class BaseBuilder<B extends BaseBuilder<B>> {
    /**
     * setAction can overwrite this default with null or an empty string, and
     * MessageDialog.getAction maps either back to NONE_ACTION.
     */
    protected String action = "NONE_ACTION";
    protected boolean cancelable = false;
    protected String message;
    protected String negativeText;
    protected String neutralText;
    protected String positiveText;
    protected String title;
    protected Drawable image;
    protected String imageUrl;
    protected Object data;
    protected int theme = TagConfig.DEFAULT_THEME;
    /**
     * The color fields use 0 to mean unset; MessageDialog applies a color only when it is
     * non-zero.
     */
    protected int messageColor;
    protected int titleColor;
    protected int buttonColor;
    protected int backgroundTint;

    /**
     * Package-private, so only subclasses or other code in app.dialog can create a builder.
     */
    BaseBuilder() {}

    public B setAction(String action) {
        this.action = action;
        return (B) this;
    }

    public B setImage(int resImage) {
        image = DrawableResolver.getDrawable(AppCharsets.getInstance().getContext(), resImage);
        return (B) this;
    }

    public B setMessage(int resMessage) {
        message = AppCharsets.getInstance().getResources().getString(resMessage);
        return (B) this;
    }

    public B setMessage(String message) {
        this.message = message;
        return (B) this;
    }

    public B setNegativeText(int resNegativeText) {
        negativeText = AppCharsets.getInstance().getResources().getString(resNegativeText);
        return (B) this;
    }

    public B setNeutralText(int resNeutralText) {
        neutralText = AppCharsets.getInstance().getResources().getString(resNeutralText);
        return (B) this;
    }

    public B setPositiveText(int resPositiveText) {
        positiveText = AppCharsets.getInstance().getResources().getString(resPositiveText);
        return (B) this;
    }

    public B setData(Object data) {
        this.data = data;
        return (B) this;
    }

    public B setTitle(int resTitle) {
        title = AppCharsets.getInstance().getResources().getString(resTitle);
        return (B) this;
    }

    public B setTitle(String title) {
        this.title = title;
        return (B) this;
    }
}
