// Stand-in for ExoPlayer's default HTTP data-source factory: each createSource() gives a new HTTP source.
package upstream

import datasource.DataSource

class HttpDataSource : DataSource

class BaseSourceFactory(@JvmField val kind: Int) {
    fun createSource(): DataSource = HttpDataSource()
}
