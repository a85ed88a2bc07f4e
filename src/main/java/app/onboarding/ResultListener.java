/*
 * Callback that receives a ConsentState result.
 */
package app.onboarding;

import app.consent3.ConsentState;

public interface ResultListener {
    public void onResult(ConsentState state);
}
