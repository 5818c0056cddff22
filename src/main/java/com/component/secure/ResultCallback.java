/*
 * Report outcome callback: guardian event ID on success, message on error.
 */
package com.component.secure;

public interface ResultCallback {
    void onSuccess(String guardianEventID);

    void onError(String errorMessage);
}
