/*
 * Registers a React Native module named AESUtil that exposes no bridge methods to JavaScript.
 */
package com.elbetra

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class AESUtil(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "AESUtil"
    }

    companion object

}
