// Stand-in for Flutter engine pieces: the loader's init task, the loader, the platform-views controller, a shared component.
package engine

import flutterplugin.MethodCallHandler
import io.flutter.embedding.engine.FlutterJNI

class FlutterLoader(@JvmField val flutterJNI: FlutterJNI)

class EngineHost(@JvmField val engine: FlutterLoader)

// The platform-views-2 controller; the channel's calls are handed to it.
interface ComponentOwner : MethodCallHandler

class SharedComponent
