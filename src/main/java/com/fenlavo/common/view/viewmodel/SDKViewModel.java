/*
 * Empty lifecycle hooks that a subclass can override; once an instance is added as an observer of
 * a Lifecycle, each hook runs on the matching event.
 */
package com.fenlavo.common.view.viewmodel;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModel;

public class SDKViewModel extends ViewModel implements LifecycleObserver {

    @OnLifecycleEvent(value = Lifecycle.Event.ON_CREATE)
    protected void onCreateView() {}

    @OnLifecycleEvent(value = Lifecycle.Event.ON_START)
    protected void onStart() {}

    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    protected void onResume() {}

    @OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
    protected void onPause() {}

    @OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
    protected void onStop() {}

    /**
     * Runs on the observed lifecycle's ON_DESTROY, which is separate from ViewModel.onCleared.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    protected void onDestroyView() {}

}
