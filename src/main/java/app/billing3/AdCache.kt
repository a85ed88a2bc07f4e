/*
 * Keeps one DefaultRepository under the key "ad", first in memory and then in the persistent
 * cache, and builds a fresh one reset to defaults when neither has it. getOrCreateAd checks memory
 * without a lock and then again under a lock on the dependency, so callers racing through it end
 * up sharing one instance.
 */
package app.billing3

import app.core2.StorageCache
import app.json.JsonModel
import app.rule.Condition
import com.fenlavo.ads.model.DefaultRepository
import com.fenlavo.ads.model.RemoteConfig

class AdCache(
	val cache: StorageCache,
	val dependency: JsonModel.Dependency<Condition.ConditionFactory>
) {

	/**
	 * Safe double check lock
	 */
	fun getOrCreateAd(): DefaultRepository {
		var ad = cache.getFromMemory<DefaultRepository>("ad")
		if (ad != null) {
			return ad
		}
		// The lock is the dependency object, so only callers that lock that same object are kept
		// apart.
		synchronized(dependency) {
			ad = cache.getFromMemory<DefaultRepository>("ad")
			if (ad == null) {
				ad = cache.getCached("ad",
					DefaultRepository::class.java, dependency = dependency
				) as DefaultRepository?
				if (ad == null) {
					ad = DefaultRepository(dependency)
					ad?.resetToDefaults()
					cache.put("ad", ad!!, false)
				}
				// Memory is filled on every slow path, so later calls return at the first check.
				cache.putToMemory("ad", ad!!)
			}
			return ad!!
		}
	}

	fun updateAd(remoteConfig: RemoteConfig?) {
		// A null remote config leaves both caches untouched.
		remoteConfig?.let {
			val ad = getOrCreateAd()
			ad.mergeWith(it)
			cache.put("ad", it, false)
			cache.putToMemory("ad", ad)
		}
	}
}
