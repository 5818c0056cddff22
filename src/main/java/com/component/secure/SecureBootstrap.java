/*
 * Loads the nvcsec native library through the NativeLoader singleton, either on the caller's
 * thread, where failures throw, or as a CompletableFuture task on the common pool whose result
 * string picks the callback's onLoaded or onError.
 */
package com.component.secure;

import android.content.Context;

import java.util.concurrent.CompletableFuture;

public abstract class SecureBootstrap {
	public static String getLoadResult() {
		return LoadLogger.lastMessage;
	}

	private static String loadAndReport(Context context, boolean printLogs,String fileName) {
		try {
			NativeLoader.getInstance(context,printLogs).loadLibrary(fileName);
			return "Lib Load Success";
		} catch (Throwable t) {
			t.printStackTrace();
			return t.getMessage();
		}
	}

	public static void loadAsync(Context context, LibCallback callback) {
		 CompletableFuture.supplyAsync(() -> loadAndReport(context,false,"nvcsec"))
			                    .thenAccept(res -> notifyResult(callback, res));
	}

	private static void notifyResult(LibCallback callback, String result) {
		// Any string but this sentinel, including a null exception message, is passed to onError.
		if ("Lib Load Success".equals(result)) {
			callback.onLoaded();
		} else {
			callback.onError(result);
		}
	}

	public static void loadSync(Context context) {
		NativeLoader.getInstance(context,false).loadLibrary("nvcsec");
	}

}
