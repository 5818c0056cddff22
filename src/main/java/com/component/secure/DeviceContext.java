package com.component.secure;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public final class DeviceContext {

	/**
	 * Shared by all instances. It is created by the first constructor or by setUpContext.
	 */
	private static AtomicReference<InitState> state;
	private ExecutorService executor;
	private Context context;

	static boolean checkReady(DeviceContext deviceContext) {
		return deviceContext.a_6();
	}

	public DeviceContext(Context context) {


		// Each instance gets its own single-thread executor, but state is created only once.
		synchronized (DeviceContext.class) {
			this.context = context;
			if (state == null) {
				state = new AtomicReference<>(InitState.UNINITIALIZED);
			}
			this.executor = Executors.newSingleThreadExecutor();
		}
	}

	static AtomicReference getState() {
    	return state;
    }

	static void wakeWaiters() {
		synchronized (DeviceContext.class) {
			// Wakes the threads waiting on the DeviceContext class monitor.
			DeviceContext.class.notifyAll();
		}
	}

	/**
	 * Retrieves the device context encoded string from native code.
	 * If not already initialized, triggers setup first.
	 * On failure, returns an error token.
	 */
	public final String getDeviceContext() {
		Log.d("deviceContext", "getDeviceContext");
		try {
			// setUpContext only starts an asynchronous load and does not wait for it. Any
			// Throwable from a() ends in an error token.
			if (state.get() != InitState.INITIALIZED) {
				setUpContext();
			}
			return a();
		} catch (Throwable t) {
			t.printStackTrace();
			return ErrorTokenBuilder.buildErrorToken(t.getMessage());
		}
	}

	/**
	 * Native method to generate the actual device context.
	 */
	private native String a();

	private native boolean a_6();

	/**
	 * Initializes the internal device context.
	 * If not yet initialized, starts loading the native library asynchronously.
	 */

	public final void setUpContext() {
		Log.d("deviceContext", "setUpContext");
		synchronized (DeviceContext.class) {
			if (state == null) {
				state = new AtomicReference<>(InitState.UNINITIALIZED);
				executor = Executors.newSingleThreadExecutor();
			}
			try {
				 // A load starts only in UNINITIALIZED, so calls made in other states do not load
				 // again.
				 if (state.get() == InitState.UNINITIALIZED) {
					SecureBootstrap.loadAsync(context, new LibLoadListener(this));
				}
			} catch (Throwable t) {
				t.printStackTrace();
				// If starting the load fails, the state is reset so a later call tries again.
				state.set(InitState.UNINITIALIZED);
			}
		}
	}

}
