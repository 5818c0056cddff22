/*
 * Mutable status and text of a request; HttpRequester uses status -100 for exceptions.
 */
package com.component.secure;

import java.util.Locale;

public final class Response {
    public int status;

    public String value;

    @Override
    public final String toString() {
        // Locale.ENGLISH keeps the %d digits in ASCII whatever the device locale is.
        return String.format(
                Locale.ENGLISH,
                "Response{status=%d, value='%s'}",
                this.status,
                this.value
        );
    }
}
