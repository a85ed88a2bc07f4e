/*
 * Loads the help video list off the main thread when the view is created and publishes it to a
 * LiveData. onCreateView defers queryVideos onto the IO scheduler, observes on the main scheduler
 * and posts the list through the companion accessor. onDestroyView disposes the subscription if it
 * is still live. queryVideos filters the shared catalog before reading it.
 */
package com.fenlavo.common.view.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import config.DefaultFilter
import config.EmptyVideos
import core.AppCore
import disposables.Disposable
import help.HelpVideos
import mainthread.MainScheduler
import observers.ErrorSingleObserver
import reactive.Single
import reactive.SingleSource
import schedulers.IoScheduler

class HelpViewModel : LifecycleViewModel() {

    private var disposable: Disposable? = null

    private val videosLiveData = MutableLiveData<List<HelpVideos.VideoItem>>()

    val videos: LiveData<List<HelpVideos.VideoItem>>
        get() = videosLiveData

    override fun onCreateView() {
        // Replaced on every onCreateView and released in onDestroyView, so the two calls must stay
        // paired.
        disposable = Single.defer { buildVideosSingle(this) }
                .subscribeOn(IoScheduler.get())
                .observeOn(MainScheduler.get())
                .subscribeWith(object : ErrorSingleObserver<List<HelpVideos.VideoItem>>() {
                    override fun onSuccess(videos: List<HelpVideos.VideoItem>) {
                        // Goes through the companion accessor to reach the private LiveData.
                        getVideoData(this@HelpViewModel).postValue(videos)
                    }

                    override fun onFailure(e: Throwable) {
                    }
                })
    }

    override fun onDestroyView() {
        disposable?.takeIf { !it.isDisposed }?.dispose()
    }

    protected fun queryVideos(): List<HelpVideos.VideoItem> {
        val catalog = AppCore.instance().videos()
        // The filter is applied to the catalog instance from AppCore before isEmpty is tested, so
        // emptiness is judged after filtering.
        catalog.applyFilter(DefaultFilter())
        // an empty catalog falls back to a fresh EmptyVideos instance
        return (if (catalog.isEmpty()) EmptyVideos() else catalog).videos()
    }

    companion object {
        private fun buildVideosSingle(viewModel: HelpViewModel): SingleSource<List<HelpVideos.VideoItem>> {
            return Single.just(viewModel.queryVideos())
        }

        /**
         * Exposes the mutable LiveData, which the public videos property only offers as read-only.
         */
        fun getVideoData(model: HelpViewModel): MutableLiveData<List<HelpVideos.VideoItem>> {
            return model.videosLiveData

        }
    }
}
