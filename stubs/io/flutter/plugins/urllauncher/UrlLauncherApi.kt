// Stand-in for the url launcher plugin's API: only its message codec, made on first use.
package io.flutter.plugins.urllauncher

import io.flutter.plugin.common.StandardMessageCodec

interface UrlLauncherApi {
  companion object {
    val codec by lazy { StandardMessageCodec() }
  }
}
