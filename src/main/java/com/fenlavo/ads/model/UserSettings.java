/*
 * Contract shared by local and remote settings: getters for ages, delay, frequency and consent
 * flags, plus a few setters. Mergeable lets one instance absorb another's values.
 */
package com.fenlavo.ads.model;

import app.json.Mergeable;

public interface UserSettings extends Mergeable<UserSettings> {

    void setPersonalizationAllowed(Boolean value);

    int getMinAllowedAge();

    void setUserInEea(Boolean value);

    void setAdLoadingDelay(int value);

    int getAdLoadingDelay();

    Boolean getUserInEea();

    int getUserAge();

    Boolean getUseMaxAdContentRating();

    int getAdultAge();

    int getFrequency();

    void setUserAge(int value);

    Boolean getPersonalizationAllowed();
}
