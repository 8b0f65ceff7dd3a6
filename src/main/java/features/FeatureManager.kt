/*
 * Keeps a shared, synchronized map from feature to enabled flag. FeatureFetcher.fetch merges
 * loaded entries into it, and isEnabled is true only for a feature mapped to true, so a feature
 * that was never loaded reads as disabled.
 */
package features

import java.util.Collections

fun interface FeatureCallback {
    fun onCompleted(enabled: Boolean)
}

class FeatureRequest(@JvmField val callback: FeatureCallback, @JvmField val feature: Any?)

// Loads the feature config (feature -> enabled) into FeatureManager.
class FeatureFetcher(@JvmField val load: () -> Map<Any?, Boolean>) {
    companion object {
        @JvmStatic fun fetch(fetcher: FeatureFetcher) = FeatureManager.config.putAll(fetcher.load())
    }
}

object FeatureManager {
    @JvmField val config: MutableMap<Any?, Boolean> = Collections.synchronizedMap(HashMap())
    @JvmStatic fun isEnabled(feature: Any?) = config[feature] == true
}
