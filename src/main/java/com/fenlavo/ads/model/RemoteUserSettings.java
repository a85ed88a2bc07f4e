/*
 * Holds user settings parsed from remote JSON. Unlike DefaultUserSettings, its Boolean flags stay
 * null when not given and its ages use -1 for unset, so "not specified" stays visible. populate
 * fills defaults for missing keys, and toJsonObject leaves most defaults out. mergeWith copies
 * everything through the setters, which apply only floors.
 */
package com.fenlavo.ads.model;

import app.json.JsonModel;
import org.json.JSONObject;

public class RemoteUserSettings extends JsonModel implements UserSettings {

    private int adLoadingDelay;

    private int userAge;

    private int minAllowedAge;

    private int adultAge;

    private int frequency;

    private Boolean userInEea;

    private Boolean personalizationAllowed;

    private Boolean useMaxAdContentRating;

    @Override
    public void populate(JSONObject data) throws Throwable {
        if (data != null) {
            // optInt returns the fallback when a key is missing or cannot be read as a number. A
            // numeric string such as "15" is read as 15.
            adLoadingDelay = data.optInt("adLoadingDelay", 10);
            userAge = data.optInt("userAge", -1);
            minAllowedAge = data.optInt("minAllowedAge", -1);
            adultAge = data.optInt("adultAge", -1);
            frequency = data.optInt("frequency", 30);

            // Each flag is read with a null fallback.
            userInEea = readNullableBoolean(data, "userInEea", null);
            personalizationAllowed = readNullableBoolean(data, "personalizationAllowed", null);
            useMaxAdContentRating = readNullableBoolean(data, "useMaxAdContentRating", null);
        }
    }

    public void setPersonalizationAllowed(Boolean value) {
        personalizationAllowed = value;
    }

    @Override
    public JSONObject toJsonObject() throws Throwable {
        JSONObject jsonObject = new JSONObject();
        try {
            // The delay is written only when it differs from 10, and each age only when set.
            // minAllowedAge is always written, and frequency whenever it is positive.
            if (adLoadingDelay != 10) {
                jsonObject.put("adLoadingDelay", adLoadingDelay);
            }
            if (userAge > -1) {
                jsonObject.put("userAge", userAge);
            }
            jsonObject.put("minAllowedAge", minAllowedAge);

            if (adultAge > -1) {
                jsonObject.put("adultAge", adultAge);
            }
            if (frequency > 0) {
                jsonObject.put("frequency", frequency);
            }

            // put with a null value removes the key, so unspecified flags are left out of the
            // output.
            jsonObject.put("userInEea", userInEea);
            jsonObject.put("personalizationAllowed", personalizationAllowed);
            jsonObject.put("useMaxAdContentRating", useMaxAdContentRating);
        } catch (Throwable ignore) {
        }
        return jsonObject;
    }

    /**
     * Restores the same values populate uses for missing keys.
     */
    protected void resetDefaults() {
        adLoadingDelay = 10;
        userAge = -1;
        minAllowedAge = -1;
        adultAge = -1;
        frequency = 30;
        userInEea = null;
        personalizationAllowed = null;
        useMaxAdContentRating = null;
    }

    public void setAdultAge(int value) {
        // Anything below -1 is normalized to -1, so -5 becomes -1.
        adultAge = Math.max(value, -1);
    }

    public void setFrequency(int value) {
        value = Math.max(value, 30);
        frequency = value;
    }

    public void setMinAllowedAge(int value) {
        minAllowedAge = Math.max(value, -1);
    }

    @Override
    public int getMinAllowedAge() {
        return minAllowedAge;
    }

    public void setUseMaxAdContentRating(Boolean value) {
        useMaxAdContentRating = value;
    }

    public void setUserInEea(Boolean value) {
        userInEea = value;
    }

    public void setAdLoadingDelay(int value) {
        // The delay is raised to at least 10, so 0 becomes 10.
        adLoadingDelay = Math.max(value, 10);
    }

    @Override
    public int getAdLoadingDelay() {
        return adLoadingDelay;
    }

    @Override
    public Boolean getUserInEea() {
        return userInEea;
    }

    @Override
    public int getUserAge() {
        return userAge;
    }

    @Override
    public Boolean getUseMaxAdContentRating() {
        return useMaxAdContentRating;
    }

    @Override
    public int getAdultAge() {
        return adultAge;
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    public void setUserAge(int value) {
        userAge = Math.max(value, -1);
    }

    @Override
    public Boolean getPersonalizationAllowed() {
        return personalizationAllowed;
    }

    @Override
    public void mergeWith(UserSettings other) {
        if (other == null) {
            return;
        }
        setAdLoadingDelay(other.getAdLoadingDelay());
        setUserAge(other.getUserAge());

        setMinAllowedAge(other.getMinAllowedAge());
        setAdultAge(other.getAdultAge());

        setUserInEea(other.getUserInEea());
        setPersonalizationAllowed(other.getPersonalizationAllowed());
        setUseMaxAdContentRating(other.getUseMaxAdContentRating());

        setFrequency(other.getFrequency());
    }

}
