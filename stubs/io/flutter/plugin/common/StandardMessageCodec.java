// Stand-in for Flutter's StandardMessageCodec: the codec object that plugin APIs hand to their channels.
package io.flutter.plugin.common;

/**
 * Empty here, while Flutter's codec encodes and decodes messages.
 */
public class StandardMessageCodec {
}
