// Stand-in for Flutter's BinaryMessenger (the engine's Dart executor). There is no Dart side here:
// tests and the example play it, calling the handler set on a channel and reading each method that
// native code invokes.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    /** Each call that native code made to the Dart side, in order. */
    public final List<MethodCall> invoked = new ArrayList<>();

    /** Calls a method on a channel as the Dart side does and returns the reply. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** What the Dart side receives for one call. */
    public static final class Reply implements MethodChannel.Result {
        /**
         * A second reply just overwrites these fields here, while Flutter throws when a reply is
         * submitted twice.
         */
        public Object value;
        public String errorCode;
        public String errorMessage;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            errorMessage = message;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }

        @Override
        public String toString() {
            if (notImplemented) return "not implemented";
            return errorCode != null ? "error " + errorCode + " (" + errorMessage + ")" : String.valueOf(value);
        }
    }
}
