// Stand-in for the outside extractor/initializer components: each keeps what it is built with.
package initializers

import media.TimeoutPolicy
import startup.Initializer
import subtitles.SubtitleParsers
import transport.DefaultScheduler

/**
 * Each initializer has no body; the ones with parameters only store them.
 */
class ConfigInitializer : Initializer
class ExtensionInitializer : Initializer
class ProcessInitializer(@JvmField val flags: Int) : Initializer
class StartupInitializer : Initializer
class ComponentInitializer(@JvmField val flags: Int, @JvmField val scheduler: DefaultScheduler) : Initializer
class CompositeInitializer(
    @JvmField val mode: Int,
    @JvmField val flags: Int,
    @JvmField val subtitleParsers: SubtitleParsers,
    @JvmField val timeoutPolicy: TimeoutPolicy,
    @JvmField val component: ComponentInitializer
) : Initializer
