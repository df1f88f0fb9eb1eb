// Stand-in for the Flutter engine's message codec: nothing is encoded in one process.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
