package activity

// Holds the work to run once the first frame is drawn; report runs it.
class DrawReporter(@JvmField val work: Runnable) {
    companion object {
        @JvmStatic fun report(reporter: DrawReporter) = reporter.work.run()
    }
}

/**
 * A nullable var, so the action can be swapped or cleared.
 */
class PendingAction(@JvmField var action: Runnable?)
