package com.google.firebase.crashlytics.internal.common;

import android.annotation.SuppressLint;
import android.os.Looper;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Utility functions to wait for Tasks to complete, even if on the main thread.
 *
 * <p>Waiting on a task lasts up to 3 seconds on the main thread and up to 4 seconds on a
 * background thread before a TimeoutException is thrown.
 */
public final class Utils {

  private static final ExecutorService CONTINUATION_EXECUTOR =
      Executors.newSingleThreadExecutor(
          r -> new Thread(r, "awaitEvenIfOnMainThread task continuation executor"));

  /**
   * Wait a short time for a task to complete and return its result. Throws if the task was
   * canceled, failed, or did not complete in time.
   */
  public static <T> T awaitEvenIfOnMainThread(Task<T> task) throws InterruptedException, TimeoutException {
    final CountDownLatch latch = new CountDownLatch(1);
    // The continuation runs on a dedicated executor, not the default main-thread one, so the latch
    // can still count down while the main thread is blocked in await below.
    task.continueWith(CONTINUATION_EXECUTOR, t -> countDown(latch, t));

    // A caller on the main thread waits 3 seconds; any other thread waits 4.
    if (Looper.getMainLooper() == Looper.myLooper()) {
      latch.await(3, TimeUnit.SECONDS);
    } else {
      latch.await(4, TimeUnit.SECONDS);
    }

    // The await result is ignored and the task's own state decides the outcome, so a task that
    // finishes just after the wait still returns its result.
    if (task.isSuccessful()) {
      return task.getResult();
    } else if (task.isCanceled()) {
      throw new CancellationException("Task is already canceled");
    } else if (task.isComplete()) {
      throw new IllegalStateException(task.getException());
    } else {
      // Still not complete after the wait.
      throw new TimeoutException();
    }
  }

  /**
   * Wait for a latch to be released and ignore any interruptions in waiting. Returns whether the
   * latch was released.
   */
  public static boolean awaitUninterruptibly(CountDownLatch latch, long timeout, TimeUnit unit) {
    boolean interrupted = false;
    try {
      long remainingNanos = unit.toNanos(timeout);
      // The deadline is fixed once, so interruptions do not extend the total wait.
      long end = System.nanoTime() + remainingNanos;

      while (true) {
        try {
          return latch.await(remainingNanos, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
          interrupted = true;
          // This can reach zero or below; await then returns at once with the latch's current
          // state.
          remainingNanos = end - System.nanoTime();
        }
      }
    } finally {
      // Restores the interrupt flag swallowed by the loop so the caller still sees it.
      if (interrupted) {
        Thread.currentThread().interrupt();
      }
    }
  }

  /**
   * Runs the callable on the executor and returns a Task that completes with the result of the
   * task the callable returned.
   */
  public static <T> Task<T> callTask(Executor executor, Callable<Task<T>> callable) {
    TaskCompletionSource<T> tcs = new TaskCompletionSource<>();
    executor.execute(() -> callAndComplete(callable, executor, tcs));

    return tcs.getTask();
  }

  private static <T> void callAndComplete(
      Callable<Task<T>> callable, Executor executor, TaskCompletionSource<T> tcs) {
    try {
      callable
          .call()
          .continueWith(
              executor,
              task -> {
                if (task.isSuccessful()) {
                  // Only one source task feeds this source, so the plain setter is set at most
                  // once.
                  tcs.setResult(task.getResult());
                } else if (task.getException() != null) {
                  tcs.setException(task.getException());
                }
                return null;
              });
    } catch (Exception e) {
      // Covers an exception thrown by the callable and a null Task it returns, since continueWith
      // on null throws.
      tcs.setException(e);
    }
  }

  /**
   * Only signals the latch; awaitEvenIfOnMainThread reads the task's state itself.
   */
  private static Object countDown(CountDownLatch latch, Task<?> completedTask) {
    latch.countDown();
    return null;
  }

  private static <T> Void trySetFirstResult(TaskCompletionSource<T> tcs, Task<T> task) {
    // Both tasks feed the same source, so the try variants let the first completion win and ignore
    // the second instead of throwing.
    if (task.isSuccessful()) {
      tcs.trySetResult(task.getResult());
    } else if (task.getException() != null) {
      tcs.trySetException(task.getException());
    }

    return null;
  }

  private static <T> Void trySetFirstResultOnExecutor(TaskCompletionSource<T> tcs, Task<T> task) {
    if (task.isSuccessful()) {
      tcs.trySetResult(task.getResult());
    } else if (task.getException() != null) {
      tcs.trySetException(task.getException());
    }

    return null;
  }

  /**
   * Returns a Task that completes once one of the provided Tasks completes. Its result will be that
   * of the first task to complete.
   *
   * @param task1 A task to monitor for completion.
   * @param task2 A task to monitor for completion.
   * @return A task that completes once one of the provided tasks completes.
   */
  @SuppressLint("TaskMainThread")
  public static <T> Task<T> race(Task<T> task1, Task<T> task2) {
    TaskCompletionSource<T> tcs = new TaskCompletionSource<>();

    // No executor is given, so both continuations run on the main thread.
    final Continuation<T, Void> continuation = task -> trySetFirstResult(tcs, task);
    task1.continueWith(continuation);
    task2.continueWith(continuation);

    return tcs.getTask();
  }

  /**
   * Returns a Task that completes once one of the provided Tasks completes. Its result will be that
   * of the first task to complete.
   *
   * @param task1 A task to monitor for completion.
   * @param task2 A task to monitor for completion.
   * @return A task that completes once one of the provided tasks completes.
   */
  public static <T> Task<T> race(Executor executor, Task<T> task1, Task<T> task2) {
    TaskCompletionSource<T> tcs = new TaskCompletionSource<>();

    // Same first-wins rule as n, with continuations run on the given executor.
    final Continuation<T, Void> continuation = task -> trySetFirstResultOnExecutor(tcs, task);
    task1.continueWith(executor, continuation);
    task2.continueWith(executor, continuation);

    return tcs.getTask();
  }
}
