package com.component.secure

import android.content.Context

class SharedPrefsStore(context: Context) {
    init {
        // Only this app can read the file.
        context.getSharedPreferences("gd_sp", Context.MODE_PRIVATE)
    }
}
