/*
 * Pairs a session identifier with the File that holds that session's report.
 */
package reports

import java.io.File

class CrashReport(@JvmField val sessionId: String, @JvmField val file: File)
