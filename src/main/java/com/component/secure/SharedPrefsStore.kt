package com.component.secure

import android.content.Context

class SharedPrefsStore(context: Context) {
    init {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        context.getSharedPreferences("gd_sp", 0)
    }
}
