/*
 * Declares entry points implemented in native code. Most take a SparseArray of arguments plus
 * context data and return a SparseArray, with an int mode argument on several. The nested bb
 * connection forwards onServiceConnected to native code and ignores disconnection. Calling a
 * method with no registered native implementation throws UnsatisfiedLinkError.
 */
package com.tencent.turingfd.sdk.antibot_oversea;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.SparseArray;

import java.lang.reflect.InvocationHandler;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class TNative$aa {

    /**
     * Takes no input and returns a string produced natively.
     */
    public static native String j90_B70769D4FD8689EC();

    /**
     * Maps one byte array to another; the Java side adds no null or length checks.
     */
    public static native byte[] k90_B70769D4FD8689EC(byte[] data);

    public static native SparseArray<Object> m90_B70769D4FD8689EC(SparseArray<Object> sparseArray, Context context, Map<String, String> map);

    public static native SparseArray<Object> g90_B70769D4FD8689EC(SparseArray<Object> sparseArray, Context context, Map<String, String> map, int mode);

    public static native SparseArray<Object> e90_B70769D4FD8689EC(SparseArray<Object> sparseArray, Context context, Map<String, String> map, int mode);

    public static native SparseArray<Object> a90_B70769D4FD8689EC(SparseArray<Object> sparseArray, Context context, Map<String, String> map, Map<Integer, String> map2, int mode);

    public static native SparseArray<Object> b90_B70769D4FD8689EC(SparseArray<Object> sparseArray, byte[] data, Map<String, String> map, int mode);

    public static native SparseArray<Object> c90_B70769D4FD8689EC(SparseArray<Object> sparseArray, Context context);

    public static native SparseArray<Object> f90_B70769D4FD8689EC(SparseArray<Object> sparseArray, byte[] data, int mode);

    public static native SparseArray<Object> h90_B70769D4FD8689EC(SparseArray<Object> sparseArray, Context context, Map<String, String> map, int mode);

    /**
     * Returns nothing, so any output must come back through the AtomicReference or through side
     * effects.
     */
    public static native void l90_B70769D4FD8689EC(InvocationHandler invocationHandler, AtomicReference<Object> atomicReference, ClassLoader classLoader);

    public static native SparseArray<Object> d90_B70769D4FD8689EC(SparseArray<Object> sparseArray, Context context, int mode);

    /**
     * The last three parameters are plain Objects, so the compiler enforces nothing; callers must
     * pass the instances the native side expects.
     */
    public static native SparseArray<Object> i90_B70769D4FD8689EC(SparseArray<Object> arguments, Context context, Map<String, String> map, Object normaNativeInstance, Object serverUrlsNativeInstance, Object lishiNativeInstance);

    public static class bb implements ServiceConnection {

        @Override
        public native void onServiceConnected(ComponentName componentName, IBinder iBinder);

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // nop
        }
    }
}
