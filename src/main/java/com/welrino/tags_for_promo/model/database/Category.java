/*
 * Stores a category row with its display position, color, type and translated title, and looks up
 * its cards and sections through DatabaseHelper. Positions 0 and 1 are reserved: they select
 * custom and favorite cards and have no sections. Any other position loads cards and sections
 * filtered by the current language setting.
 */
package com.welrino.tags_for_promo.model.database;

import android.graphics.Color;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import app.core2.ErrorLogger;
import com.welrino.tags_for_promo.helper.DatabaseHelper;
import com.welrino.tags_for_promo.model.translation.Translation;
import com.welrino.tags_for_promo.model.manager.LocalizationManager;
import com.welrino.tags_for_promo.model.manager.SettingsManager;

import java.util.Collections;
import java.util.List;

@Table(name = "Category")
public class Category extends BaseModel {

    @Column(name = "position")
    private int position;
    @Column(name = "color")
    private int color;
    @Column(name = "type")
    private String type;
    @Column(name = "translation")
    private Translation translation;

    // position 0 holds custom cards, position 1 holds favorite cards
    public List<Card> getCards() {
        if (position == 0) {
            return DatabaseHelper.getInstance().getCustomCards();
        } else if (position == 1) {
            return DatabaseHelper.getInstance().getFavoriteCards(false);
        } else {
            // The language setting applies only here; the custom and favorite lists above are
            // fetched without a language.
            return DatabaseHelper.getInstance().getCards(this, SettingsManager.getInstance().getLanguage().getCode());
        }
    }

    public List<Section> getSections() {
        // Custom and favorite categories get an immutable empty list rather than null, so callers
        // can iterate it but not add to it.
        if (position != 0 && position != 1) {
            return DatabaseHelper.getInstance().getSections(this, SettingsManager.getInstance().getLanguage().getCode());
        } else {
            return Collections.emptyList();
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setColorFromString(String colorText) {
        try {
            // A null colorText throws on trim and is caught like an unparsable string, so the
            // color falls back to gray; either error is logged.
            color = Color.parseColor(colorText.trim());
        } catch (Throwable t) {
            ErrorLogger.log(t);
            color = Color.GRAY;
        }
    }

    public String getType() {
        return type;
    }

    public int getColor() {
        return color;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Translation getTranslation() {
        // Created empty on first access, so callers never get null.
        if (translation == null) {
            translation = new Translation();
        }
        return translation;
    }

    public void setTranslation(Translation translation) {
        this.translation = translation;
    }

    public String getLocalizedType() {
        // Only the returned text is translated; the stored type stays as it was set.
        return LocalizationManager.getInstance().translate(type);
    }

}
