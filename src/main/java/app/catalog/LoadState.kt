/*
 * Three states reported by loadState: empty, loading and populated.
 */
package app.catalog

enum class LoadState {

    EMPTY,
    LOADING,
    POPULATED
}
