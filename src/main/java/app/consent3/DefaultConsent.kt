/*
 * Implements ConsentActions by delegating every member to its own new ConsentSettings.
 */
package app.consent3

class DefaultConsent : ConsentActions by ConsentSettings()
