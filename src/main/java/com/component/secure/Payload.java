/*
 * Immutable wrapper around one JSONObject; ReportSender treats a null JSON as an error.
 */
package com.component.secure;

import org.json.JSONObject;

public final class Payload {
    public Payload(JSONObject json) {
        this.json = json;
    }

    private final JSONObject json;

    public final JSONObject getJson() {
        return this.json;
    }
}
