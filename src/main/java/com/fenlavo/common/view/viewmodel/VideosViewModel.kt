/*
 * Loads the list of video entries off the main thread when the view is created and exposes it as
 * LiveData. onCreateView subscribes to a deferred Single that calls fetchVideos on the scheduler
 * from Schedulers.io(), and the result is posted to videosLiveData. onDestroyView disposes the
 * subscription if it is still active. fetchVideos parses the app settings, merges the resource
 * settings into them and builds entries from those, or from FallbackSettings when nothing is left.
 */
package com.fenlavo.common.view.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.config2.FallbackSettings
import app.config2.ResourceSettings
import app.di.ServiceLocator
import app.video.VideoSource.VideoEntry
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver
import schedulers.Schedulers

class VideosViewModel : LifecycleViewModel() {
    private var loadDisposable: Disposable? = null
    private val videosLiveData: MutableLiveData<List<VideoEntry>> = MutableLiveData()

    fun observeVideos(): LiveData<List<VideoEntry>> = videosLiveData

    /**
     * Single.just evaluates fetchVideos at once, which is why the caller wraps this in
     * Single.defer; the work then happens at subscription on the io scheduler rather than on the
     * calling thread.
     */
    private fun loadVideos(): Single<List<VideoEntry>> = Single.just(fetchVideos())

    override fun onCreateView() {
        val observable = Single.defer { loadVideos() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<List<VideoEntry>>() {
                override fun onSuccess(videos: List<VideoEntry>) {
                    videosLiveData.postValue(videos)
                }

                // A failed load is ignored, so the LiveData keeps its previous value, or none.
                override fun onError(e: Throwable) { }
            })
        // Only the latest subscription is kept; a second onCreateView before onDestroyView
        // replaces the reference, and only the newer load is then disposed.
        loadDisposable = observable
    }

    override fun onDestroyView() {
        loadDisposable?.apply {
            if (!isDisposed) dispose()
        }
    }

    // Falls back to the built-in list when the configured one is empty
    protected fun fetchVideos(): List<VideoEntry> {
        val factory = ServiceLocator.getApp().createSettingsParser()
        factory.mergeWith(ResourceSettings())
        // isEmpty is tested after the merge, so the fallback is used only when the merged settings
        // are empty.
        val source = if (factory.isEmpty()) FallbackSettings() else factory
        return source.buildItems()
    }
}
