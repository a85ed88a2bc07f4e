package app.request

/**
 * A consent request as the settings see it: the consent id it asks for and its state
 * (1 pending, 2 accepted, 3 declined, 4 cancelled).
 */
interface ConsentRequest {
    fun getId(): Int

    fun getState(): Int
}
