/*
 * Exposes the suspending Privacy Sandbox Topics API to Java callers as a ListenableFuture.
 * getInstance wraps whatever TopicsManager.obtain returns in a private implementation. That
 * implementation runs getTopics in a coroutine and converts the resulting Deferred into a future.
 */
package app.topics

import android.content.Context
import androidx.privacysandbox.ads.adservices.java.internal.asListenableFuture
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

abstract class TopicsManagerFutures {

  abstract fun fetchTopics(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse>


  private class Api33Ext4JavaImpl(
    private val mTopicsManager: TopicsManager
  ) : TopicsManagerFutures() {
    override fun fetchTopics(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse> {
      // Each call creates its own scope on Dispatchers.Default, so getTopics runs off the caller's
      // thread.
      return CoroutineScope(Dispatchers.Default).async {
        mTopicsManager.getTopics(request)
      }.asListenableFuture()
    }
  }

  companion object {

      @JvmStatic
      fun getInstance(context: Context): TopicsManagerFutures? {
        // Null from obtain propagates through the safe call, so callers must handle null for a
        // missing Topics API.
        return TopicsManager.obtain(context)
          ?.let { Api33Ext4JavaImpl(it) }
      }


  }
}
