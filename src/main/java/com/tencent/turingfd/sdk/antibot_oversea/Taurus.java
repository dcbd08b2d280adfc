/*
 * Logging helpers that write to the Android log under the tag "Turing" and turn throwables into
 * full stack-trace text. toSafeString maps null to null, passes strings through, expands
 * throwables, and otherwise calls toString.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class Taurus {

    public static void logMessage(String message) {
        // String.valueOf turns a null message into "null", so Log.i never receives null.
        Log.i("Turing", String.valueOf(message));
    }

    public static void logError(Throwable throwable) {
        Log.e("Turing", stackTraceToString(throwable));
    }

    public static String toSafeString(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof String) {
            return (String) value;
        } else if (value instanceof Throwable) {
            return stackTraceToString((Throwable) value);
        } else {
            return value.toString();
        }
    }

    public static String stackTraceToString(Throwable throwable) {
        if (throwable == null) {
            // A null throwable yields a fixed placeholder instead of throwing, so logError(null)
            // still logs a line.
            return "(Null stack trace)";
        } else {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            throwable.printStackTrace(printWriter);
            // Flushing before reading ensures all buffered trace text has reached the
            // StringWriter.
            printWriter.flush();
            String result = stringWriter.toString();
            printWriter.close();
            return result;
        }
    }

}
