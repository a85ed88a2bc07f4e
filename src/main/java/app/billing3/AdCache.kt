package app.billing3

import app.core2.StorageCache
import app.json.JsonModel
import app.rule.Condition
import com.fenlavo.ads.model.AdModel
import com.fenlavo.ads.model.RemoteConfig

class AdCache(
	val cache: StorageCache,
	val dependency: JsonModel.Dependency<Condition.ConditionFactory>
) {

	/**
	 * Safe double check lock
	 */
	fun getOrCreateAd(): AdModel {
		var ad = cache.getFromMemory("ad") as AdModel?
		if (ad != null) {
			return ad
		}
		// The second read inside the lock means only one thread builds and stores a default model.
		synchronized(dependency) {
			ad = cache.getFromMemory("ad") as AdModel?
			if (ad == null) {
				ad = cache.getCached("ad",
					AdModel::class.java, dependency = dependency
				) as AdModel?
				if (ad == null) {
					// Neither memory nor storage had a model, so a default is created and
					// persisted.
					ad = AdModel(dependency)
					ad?.resetToDefaults()
					cache.put("ad", ad!!)
				}
				cache.putToMemory("ad", ad!!)
			}
			return ad!!
		}
	}

	fun updateAd(remoteConfig: RemoteConfig?) {
		remoteConfig?.let {
			val ad = getOrCreateAd()
			ad.mergeFrom(it)
			cache.put("ad", it)
			cache.putToMemory("ad", ad)
		}
	}
}
