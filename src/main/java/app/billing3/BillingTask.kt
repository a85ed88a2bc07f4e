/*
 * Wraps a PlacementLoader task that a subclass creates and runs it on a shared executor. start
 * stores the executor and controller builder, creates the task, subscribes the listener and
 * cancels any pending run. runTask then submits the task. getState, status, subscribe and
 * unsubscribe all read the task, so they need start to have run first.
 */
package app.billing3

import app.billing.BillingController
import app.billing.BillingListener
import app.billing.BillingState
import app.billing.PlacementLoader
import app.billing.ProductCatalog
import app.task.TaskExecutor
import app.task.TaskListener

abstract class BillingTask<T : PlacementLoader> : ProductCatalog() {

	private lateinit var executor: TaskExecutor
	protected lateinit var billingManagerBuilder: BillingController.Builder
	protected lateinit var task: T

	override fun getState(): BillingState {
		return task
	}

	fun status(): Int = task.state

	fun subscribe(listener: TaskListener<BillingState>?) {
		task.addListener(listener)
	}

	protected abstract fun createTask(): T

	/**
	 * The built controller uses this catalog as its checker, and the builder must already have
	 * been set by start.
	 */
	open fun createBillingManager(listener: BillingListener): BillingController {
		return billingManagerBuilder
			.setChecker(this)
			.setListener(listener)
			.validate()
			.build()
	}

	fun unsubscribe(listener: TaskListener<BillingState>?) {
		task.removeListener(listener)
	}

	fun start(
		executor: TaskExecutor,
		billingManagerBuilder: BillingController.Builder,
		listener: TaskListener<BillingState>?
	) {
		this.executor = executor
		this.billingManagerBuilder = billingManagerBuilder
		this.task = createTask()
		this.subscribe(listener)
		// Cancelling straight after subscribing clears any earlier queued run of this task before
		// runTask submits it.
		this.cancelTask()
	}

	fun runTask() {
		executor.execute(task)
	}

	fun cancelTask() {
		executor.cancel(task)
	}

}
