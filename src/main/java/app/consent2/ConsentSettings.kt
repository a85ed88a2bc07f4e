package app.consent2

import app.config3.ConsentConfig
import app.consent3.ConsentInfoBase
import app.consent3.ConsentItem
import app.consent3.ConsentState
import app.consent3.ConsentType
import app.consent3.DefaultConsent
import app.core2.AppCharsets
import app.request.ConsentRequest
import app.request.PageDestination

/**
 * Shared defaults: no consent items, counts 3 until 201, and initial version 0, which
 * ConsentManager compares with the stored version.
 */
abstract class ConsentSettings() : ConsentHandler {
    abstract val textProvider: ConsentInfoBase
    abstract val consentConfig: ConsentType
    abstract val dataStore: ConsentConfig?

    abstract val backgrounds: List<PageDestination>?
    abstract val foregrounds: List<PageDestination>?

    private val placeholder = "--"

    override val consentItems: List<ConsentItem>?
        get() = null

    override val minCount: Int
        get() = 3

    override val maxCount: Int
        get() = 201

    override val initialValue: Int
        get() = 0

    /**
     * Placeholder first, then minCount until maxCount; with defaults "--", "3" … "200", 199
     * entries.
     */
    override val options: List<String>
        get() = mutableListOf<String>().apply {
            add(placeholder)
            (minCount until maxCount).forEach { add(it.toString()) }
        }

    override fun onRequest(request: ConsentRequest) {}

    /**
     * Used when no settings are set: no requests, no-op apply and reset, and migrate returns null.
     * Getters build a new instance on each access.
     */
    class DefaultSettings : ConsentSettings() {
        override val consentConfig: ConsentType
            get() = ConsentType()

        override val dataStore: ConsentConfig?
            get() = null

        override val textProvider: ConsentInfoBase
            get() = DefaultTextProvider()

        override val backgrounds: List<PageDestination>?
            get() = null

        override val foregrounds: List<PageDestination>?
            get() = null

        override fun apply(settings: ConsentState) {}

        override fun onReset(settings: ConsentState) {}

        override fun migrate(previousSettings: ConsentState): DefaultConsent? {
            return null
        }

        class DefaultTextProvider : ConsentInfoBase() {
            override val title: String
                get() = AppCharsets.getInstance().context
                    .getString(GeneralStrings.consent_title)
        }
    }
}
