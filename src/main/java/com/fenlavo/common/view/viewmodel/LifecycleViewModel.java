/*
 * Base view model that is also a lifecycle observer: each lifecycle event is routed by
 * @OnLifecycleEvent to an empty hook for subclasses to override, with ON_CREATE mapped to
 * onCreateView and ON_DESTROY to onDestroyView. Hooks fire only after an instance is added to a
 * Lifecycle with addObserver.
 */
package com.fenlavo.common.view.viewmodel;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModel;

@Deprecated
public class LifecycleViewModel extends ViewModel implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    protected void onCreateView() {
        // do nothing
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onStart() {
        // do nothing
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    protected void onResume() {
        // do nothing
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    protected void onPause() {
        // do nothing
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    protected void onStop() {
        // do nothing
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected void onDestroyView() {
        // do nothing
    }
}
