// Stand-in for the image picker plugin's API: only its message codec, made on first use.
package io.flutter.plugins.imagepicker

import io.flutter.plugin.common.StandardMessageCodec

interface ImagePickerApi {
  companion object {
    val codec by lazy { StandardMessageCodec() }
  }
}
