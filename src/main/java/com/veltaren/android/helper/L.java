/*
 * Logging helpers that use one fixed tag. d formats with String.format, and e logs a missing
 * message as the text "null".
 */
package com.veltaren.android.helper;

import android.util.Log;

public class L {
    public static void d(String format, Object... args) {
        Log.d("Veltaren", String.format(format, args));
    }

    public static void e(Throwable t) {
        Log.e("Veltaren", String.valueOf(t.getMessage()), t);
    }
}
