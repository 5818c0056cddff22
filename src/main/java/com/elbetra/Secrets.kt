/*
 * Declares JNI functions that return keys for a given package name from the native library
 * "secrets". The companion's init loads that library when the class is first initialized, so a
 * missing library shows up as a LinkageError at the first construction of Secrets.
 */
package com.elbetra

class Secrets {

    external fun getMOENGANGE_KEY(packageName: String): String

    external fun getMOENGAGE_KEY_DEV(packageName: String): String

    external fun getMOENGAGE_KEY_STG(packageName: String): String

    external fun getMOENGAGE_KEY_QA(packageName: String): String

    external fun getMOENGAGE_KEY_PROD(packageName: String): String

    external fun getSECRET_KEY_DECODER(packageName: String): String

    external fun getANDROID_ADVANCE_AI_SDK_KEY(packageName: String): String

    external fun getANDROID_ADVANCE_AI_SECRET_KEY(packageName: String): String

    companion object {
        // Loads the native library that provides the keys.
        init {
            System.loadLibrary("secrets")
        }
    }
}
