/*
 * A runtime exception that carries a module id and a private code. Both are -1 unless the
 * three-argument constructor sets them, and toString appends both to the normal exception text.
 */
package app.error

class ModuleException : RuntimeException {
    val moduleId: Int
    private val code: Int

    constructor() : super() {
        moduleId = -1
        code = -1
    }

    constructor(message: String?) : super(message) {
        moduleId = -1
        code = -1
    }

    constructor(moduleId: Int, code: Int, message: String?) : super(message) {
        this.moduleId = moduleId
        this.code = code
    }
    override fun toString(): String {
        return super.toString() + " - module=" + moduleId + ", code=" + code
    }
    companion object DEFAULTS
}
