/*
 * Lets one observer receive both task lifecycle callbacks and tag-selection events.
 */
package app.bridge

import app.task.TaskListenerAdapter

abstract class TagsObserver<T> : TaskListenerAdapter<T>(), TagListener
