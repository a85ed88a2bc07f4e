/*
 * Downloads one video file, preferring a copy already in the cache's videos directory and
 * otherwise fetching it directly or through a Firebase lookup that yields the real download URL.
 * setVideo must precede start, which reads context and entry with non-null assertions. start runs
 * an RxJava chain on the io scheduler, observes it on the main thread and reports the path through
 * onSuccess and onFinished, or an error through onFailure; release disposes that subscription.
 */
package app.video

import android.content.Context
import app.core2.AppCharsets
import app.core.DiskCache
import app.firebase.FirebaseResponse
import app.network.CacheStore
import app.network.DownloadManager
import app.network.ErrorStrings
import app.net.ApiClient
import app.net.ApiRequest
import app.task.ProgressListener
import app.task.Task3
import app.video.VideoSource.VideoEntry
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import schedulers.Schedulers
import java.io.File
import java.net.URI
import org.json.JSONObject

class VideoTask : Task3<String>() {

    private val tag = TAG

    override fun taskName(): String {
        return tag
    }

    /**
     * Set by setVideo; start dereferences both, so calling start before setVideo throws.
     */
    private var context: Context? = null
    private var entry: VideoEntry? = null
    private var disposable: Disposable? = null

    /**
     * Needs a context and an entry whose isEmpty is false; it does not check which URLs are
     * present.
     */
    override fun isReady(): Boolean {
        return entry != null && !entry!!.isEmpty() && context != null
    }

    override fun isCacheable(): Boolean {
        return true
    }

    fun setVideo(context: Context, video: VideoEntry) {
        this.context = context.applicationContext
        entry = video
    }

    override fun release() {
        disposeDisposable()
        super.release()
    }

    private fun disposeDisposable() {
        disposable?.takeIf { !it.isDisposed }?.dispose()
    }

    override fun start() {
        val listener: ProgressListener = object : ProgressListener {
            override fun onProgress(bytesRead: Long, totalBytes: Long) {
                this@VideoTask.onProgress(bytesRead, totalBytes)
            }
        }

        val context = context!!
        val fallbackUrl = entry!!.fallbackUrl
        val videoUrl = entry!!.url
        val fileName = entry!!.fileName

        // use the local file when it was already downloaded
        val cachedObservable = getCachedFile(context)
            ?.takeIf { it.exists() }
            ?.let { Observable.just(it.absolutePath) }

        // if fallbackUrl is specified, obtain actual/direct url from firebase
        // else falls back to the regular fileName/videoUrl to download
        val baseObservable = cachedObservable
            ?: when {
                // Example: with no cached file and both fallbackUrl and url set, the Firebase
                // lookup and download run first and switch to the direct url on any error; with
                // only url set, the file is downloaded directly; with neither, the result is null.
                !fallbackUrl.isNullOrEmpty() -> {
                    createFirebaseObservable(fallbackUrl, fileName, context, listener).let { fbObservable ->
                        // if both fallbackUrl & videoUrl specified
                        // then on firebase failure fallback to real url
                        if (!videoUrl.isNullOrEmpty()) {
                            // Observable.create is lazy, so building the direct download here
                            // starts nothing unless the Firebase chain fails.
                            fbObservable.onErrorResumeNext(
                                createDownloadObservable(videoUrl, fileName, context, listener)
                            )
                        } else {
                            fbObservable
                        }
                    }
                }

                !videoUrl.isNullOrEmpty() -> {
                    createDownloadObservable(videoUrl, fileName, context, listener)
                }

                else -> null
            }

        // With no cached file and no URL, the subscriber receives this error and reports it
        // through onFailure.
        val observable = (baseObservable ?: Observable.error(Exception("Video is temporary unavailable")))

        // Each chain emits exactly one value and then completes, so onSuccess is always followed
        // by onFinished on the main thread.
        disposable = observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<String>() {
                override fun onNext(filePath: String) {
                    this@VideoTask.onSuccess(filePath)
                }

                override fun onComplete() {
                    this@VideoTask.onFinished()
                }

                override fun onError(e: Throwable) {
                    when {
                        // Network errors are replaced by a RuntimeException carrying the localized
                        // network error string; other errors pass through unchanged.
                        CacheStore.Errors.isNetworkError(e) -> {
                            this@VideoTask.onFailure(
                                RuntimeException(
                                    AppCharsets.getInstance().resources.getString(ErrorStrings.networkError)
                                )
                            )
                        }

                        else ->
                            this@VideoTask.onFailure(e)
                    }
                }
            })
    }

    private fun createDownloadObservable(
        url: String,
        fileName: String,
        context: Context,
        listener: ProgressListener
    ): Observable<String> {
        return Observable.create<String> { emitter ->
            try {
                if (!emitter.isDisposed) {
                    val uri = URI(url)
                    // the url rebuilt without its query, emitted when the download returns no path
                    val decodedUrl = URI(uri.scheme, uri.authority, uri.path, null, uri.fragment).toString()
                    val mediaDir = getVideosDir(context)
                    // A file name that escapes the videos directory or resolves to the directory
                    // itself throws IllegalArgumentException here, which the catch turns into
                    // onError before any download starts.
                    requireNotNull(resolveInVideosDir(mediaDir, fileName)) {
                        "Invalid video file name"
                    }

                    val results = DownloadManager()
                        .download(uri.toString(), mediaDir, fileName, listener)
                    val error: Throwable? = results.error

                    // A result error is forwarded as onError; otherwise the returned path is
                    // emitted, or the query-less url when that path is null or empty.
                    when (error) {
                        null -> {
                            val filLocalPathOrUrl = results.path
                            emitter.onNext(
                                if (filLocalPathOrUrl.isNullOrEmpty()) decodedUrl else filLocalPathOrUrl
                            )
                            emitter.onComplete()
                        }

                        else ->
                            emitter.onError(error)
                    }
                }
            } catch (throwable: Throwable) {
                emitter.onError(throwable)
            }
        }
    }

    private fun createFirebaseObservable(
        url: String,
        fileName: String,
        context: Context,
        listener: ProgressListener
    ): Observable<String> {
        // Fetches the fallback url, parses the body as JSON and asks FirebaseResponse for the real
        // URL; an empty result or any thrown error ends the chain with onError.
        return Observable.create<String> {
            try {
                if (!it.isDisposed) {
                    val jsonString = ApiClient.get().execute(ApiRequest().apply { this.url = url }).body
                    val jsonObject = JSONObject(jsonString)

                    val response = FirebaseResponse()
                    response.populate(jsonObject)
                    val fbsUrl = response.resolveUrl(url)

                    when {
                        fbsUrl.isNullOrEmpty() -> it.onError(RuntimeException("FBS url is null or empty"))

                        else -> {
                            // The resolved URL goes through flatMap to a regular download under
                            // the same file name and progress listener.
                            it.onNext(fbsUrl)
                            it.onComplete()
                        }
                    }
                }
            } catch (e: Throwable) {
                it.onError(e)
            }
        }.flatMap { directUrl -> createDownloadObservable(directUrl, fileName, context, listener) }
    }

    private fun getVideosDir(context: Context): File {
        val dir = DiskCache.getDiskCacheDir(context, "videos")
        if (!dir.exists()) {
            dir.mkdir()
        }
        return dir
    }

    fun getCachedFile(context: Context): File? {
        // Null when no entry is set or its file name does not resolve inside the videos directory;
        // the file need not exist.
        val media: VideoEntry = entry ?: return null

        return resolveInVideosDir(getVideosDir(context), media.fileName)
    }

    private fun resolveInVideosDir(dir: File, fileName: String): File? {
        // Compares canonical paths, so a name like ../x.mp4 gives null, and so does an empty name,
        // which resolves to the directory itself and fails the separator check; an IOException
        // from canonicalFile also gives null.
        val file = File(dir, fileName)
        return runCatching {
            val basePath = dir.canonicalFile.path
            val targetPath = file.canonicalFile.path
            file.takeIf { targetPath.startsWith(basePath + File.separator) }
        }.getOrNull()
    }

    fun deleteCachedFile(context: Context) {
        // Deletes the cached file only if it exists; failures are just printed, and the result of
        // delete is ignored.
        runCatching {
            getCachedFile(context)
                ?.takeIf { it.exists() }
                ?.delete()
        }.onFailure { e ->
            e.printStackTrace()
        }
    }

    companion object {
        private const val TAG = "VideoTask"
    }
}
