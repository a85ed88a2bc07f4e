/*
 * Joins resource listing and class lookup into one type.
 */
package app.core2

interface ResourceSource : ResourceLister, ClassChecker
