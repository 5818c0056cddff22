/*
 * Single-method callback that receives a finished Response from a request.
 */
package com.component.secure;

public interface ResponseCallback {
    void onResponse(Response response);
}
