/*
 * Signs a JWT through a native method after SecureBootstrap has loaded the native library.
 */
package com.component.secure;

import android.content.Context;

@SuppressWarnings("unused")
class NativeSigner {

    private final Context context;

    protected String token;

    NativeSigner(Context context) {
        this.context = context;
    }

    final String protect(String jwt) {
        // The native method nb needs the library loaded, so loadSync must run first; its result is
        // kept in token.
        SecureBootstrap.loadSync(this.context);
        this.token = SecureBootstrap.getLoadResult();
        return this.nb(jwt, true);
    }

    private synchronized native String nb(String str, boolean flag);
}
