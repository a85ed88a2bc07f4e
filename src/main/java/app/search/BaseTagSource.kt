package app.search

import app.error.ModuleException
import app.model.Prefs

/**
 * [BaseTagSource] keeps the state flags of a tag source and builds its errors.
 *
 * @property supported the [Boolean] flag indicating whether the source is initialized
 * @property enabled the [Boolean] flag indicating whether get requests are enabled
 * @property ready the [Boolean] flag set from [Prefs.isPost]
 */
abstract class BaseTagSource {
    /**
     * called to get the name of the source used in error messages
     * @return the name as [String]
     */
    abstract val tableName: String
    /**
     * All flags start false, so a new source reports not initialized and not enabled until prefs
     * or the setters change them.
     */
    private var supportedFlag : Boolean =
        false
    private var enabledFlag : Boolean =
        false
    private var readyFlag : Boolean =
        false
    /**
     * called to apply the enabled and ready flags of the given prefs
     * @param prefs the [Prefs] instance to apply
     */
    open fun applyPrefs(prefs: Prefs) {
        setEnabled(prefs.isGet)
        setReady(prefs.isPost)
    }
    /**
     * called when table is available to be use in queries
     * @return [Boolean] result of API check
     */
    open val supported: Boolean
        get() = supportedFlag
    /**
     * called when table is enabled for active tag searches
     * @return [Boolean] result of API check
     */
    open val enabled: Boolean
        get() = enabledFlag
    /**
     * called when the source is not initialized.
     * @return a fresh [ModuleException] instance
     */
    fun createNotInitializedError() : ModuleException {
        // Every error shares the first code 15; the second code tells them apart: 1 not
        // applicable, 2 not enabled, 3 not initialized, 4 not found.
        return ModuleException(15,
            3,
            "${tableName} is not initialized")
    }
    /**
     * called when get requests are not enabled.
     * @return a fresh [ModuleException] instance
     */
    fun createNotEnabledError() : ModuleException {
        return ModuleException(15,
            2,
            "Get request for ${tableName} is not enabled")
    }
    /**
     * called when method is not currently applicable.
     * @return a fresh [ModuleException] instance
     */
    fun createNotApplicableError() : ModuleException {
        return ModuleException(15,
            1,
            "Method is not applicable for ${tableName}")
    }
    /**
     * called to get the ready flag.
     * @return [Boolean] result of API check
     */
    open val ready: Boolean
        get() = readyFlag
    /**
     * called when the named item is not found.
     * @param name the name of the missing item
     * @return a fresh [ModuleException] instance
     */
    fun createNotFoundError(name: String) : ModuleException {
        return ModuleException(15,
            4,
            "${tableName} - $name is not found")
    }
    /**
     * called when the current state needs to be cleared
     */
    open fun reset() {
        // supported is left as it is, so a reset source still counts as initialized.
        setEnabled(false)
        setReady(false)
    }
    /**
     * called to set whether get requests are enabled.
     * @param isGet whether the table is accessible
     */
    protected open fun setEnabled(isGet: Boolean) {
        enabledFlag = isGet
    }
    /**
     * called to set whether the source is initialized.
     * @param isStored whether the source is initialized
     */
    protected open fun setSupported(isStored: Boolean) {
        supportedFlag = isStored
    }
    /**
     * called to set the ready flag.
     * @param isListening the new ready state
     */
    protected open fun setReady(isListening: Boolean) {
        readyFlag = isListening
    }
}
