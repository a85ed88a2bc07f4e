/*
 * Represents one banner entry as JSON. populate reads the fields through the JsonModel helpers,
 * toJsonObject writes them back under the same keys, and toString gives a compact debug line.
 */
package com.fenlavo.ads.model;

import app.json.JsonModel;
import org.json.JSONException;
import org.json.JSONObject;

public final class BannerItem extends JsonModel {

    public String id;
    public String link;
    public String image;
    public String details;
    public String languages;
    public String type;

    public int width;
    public int height;

    @Override
    public void populate(JSONObject data) {
        // Null input leaves every field unchanged. A JSONException stops reading at that point, so
        // earlier fields get new values and later ones keep their old values.
        if (data != null) {
            try {
                id = readString(data, "id");
                link = readString(data, "link");
                image = readString(data, "image");
                details = readString(data, "details");
                languages = readString(data, "languages");

                // A missing "type" key stores the literal string "type" rather than null.
                if (data.has("type")) {
                    type = data.getString("type");
                } else {
                    type = "type";
                }

                width = readInt(data, "width");
                height = readInt(data, "height");
            } catch (JSONException e) {
                //ignore
            }
        }
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        // JSONObject.put with a null value removes the key, so unset string fields are left out of
        // the output.
        try {
            jsonObject.put("id", id);
            jsonObject.put("link", link);
            jsonObject.put("image", image);
            jsonObject.put("details", details);
            jsonObject.put("languages", languages);
            jsonObject.put("type", type);

            // Width and height are always written, as 0 when never set.
            jsonObject.put("width", width);
            jsonObject.put("height", height);
        } catch (Throwable e) {
            //ignore
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "bnr {id='" + id + "', lnk='" + link + "', img='" + image + "', details='" + details + "', lang='" + languages + "', type='" + type + "', w=" + width + ", h=" + height + '}';
    }

}
