package com.fenrolin.locationguard.utils.commonutil;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class StringUtil {

    /**
     * Puts the text on the clipboard.
     */
    public static void copyStr(Context context, String str) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", str));
    }

    /**
     * Null becomes "", anything else is returned as it is.
     */
    public static String toVoidNull(String str) {
        return str == null ? "" : str;
    }
}
