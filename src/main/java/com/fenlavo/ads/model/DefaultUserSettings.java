/*
 * Local user settings with built-in defaults. The setters ignore null or out-of-range input and
 * raise the delay and frequency to floors, so each field keeps a usable value. mergeWith copies
 * another UserSettings through these same setters, so invalid incoming values leave the current
 * ones in place. The Boolean getters never return null.
 */
package com.fenlavo.ads.model;

public class DefaultUserSettings implements UserSettings {

    /**
     * Defaults: 10 for the delay, -1 meaning an unknown age, 21 for adult age, and a frequency of
     * 30.
     */
    private int adLoadingDelay = 10;
    private int userAge = -1;
    private int minAllowedAge = -1;
    private int adultAge = 21;
    private Boolean userInEea = false;
    private Boolean personalizationAllowed = true;
    private Boolean useMaxAdContentRating = false;
    //default frequency
    private int frequency = 30;

    public void setMinAllowedAge(int value) {
        // Values of -1 or below are ignored, so a merge cannot reset an age to unknown.
        if (value > -1) {
            minAllowedAge = value;
        }
    }

    @Override
    public int getMinAllowedAge() {
        return minAllowedAge;
    }

    public void setUserInEea(Boolean value) {
        if (value != null) {
            userInEea = value;
        }
    }

    public void setAdLoadingDelay(int value) {
        // The delay is raised to at least 10: 3 becomes 10 and 25 stays 25.
        value = Math.max(value, 10);
        this.adLoadingDelay = value;
    }

    public void setAdultAge(int value) {
        // Values of 14 or less are ignored. For example, a remote -1 keeps the current 21.
        if (value > 14) {
            adultAge = value;
        }
    }

    public void setFrequency(int value) {
        // The frequency is raised to at least 30: 5 becomes 30.
        value = Math.max(value, 30);
        frequency = value;
    }

    public Boolean getUserInEea() {
        return userInEea == null ? false : userInEea;
    }

    public void setUseMaxAdContentRating(Boolean value) {
        if (value != null) {
            useMaxAdContentRating = value;
        }
    }

    public void setPersonalizationAllowed(Boolean value) {
        if (value != null) {
            personalizationAllowed = value;
        }
    }

    @Override
    public int getAdLoadingDelay() {
        return adLoadingDelay;
    }

    @Override
    public int getUserAge() {
        return userAge;
    }

    @Override
    public void setUserAge(int value) {
        if (value > -1) {
            userAge = value;
        }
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

    @Override
    public Boolean getUseMaxAdContentRating() {
        return useMaxAdContentRating == null ? false : useMaxAdContentRating;
    }

    @Override
    public int getAdultAge() {
        return adultAge;
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    @Override
    public Boolean getPersonalizationAllowed() {
        return personalizationAllowed == null ? true : personalizationAllowed;
    }

}
