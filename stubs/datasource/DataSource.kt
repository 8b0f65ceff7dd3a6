// Stand-in for ExoPlayer's DataSource, DataSource.Factory and DefaultDataSource: keep what they are given.
package datasource

import android.content.Context

interface DataSource

interface DataSourceFactory {
    fun createDataSource(): DataSource
}

// Upstream serves file/asset/content/raw URIs itself and hands other schemes to baseDataSource.
class DefaultDataSource(@JvmField val context: Context, @JvmField val baseDataSource: DataSource) : DataSource
