/*
 * Reports a library load outcome: success, or failure with an error payload.
 */
package com.component.secure;

public interface LibCallback {
    void onLoaded();

    void onError(String errorPayload);
}
