/*
 * Two singleton collectors of load-failure text that turn what they gathered into a thrown
 * Throwable. append adds each message to both buffers under a class-wide lock; the details buffer
 * also gets the extra info after a dash and ends each entry with a semicolon. flushAndThrow throws
 * the messages alone for SHORT_LOGGER, or messages, a newline and details for LONG_LOGGER, and
 * resets both buffers.
 */
package com.component.secure;

enum LoadLogger {
    SHORT_LOGGER(true),
    LONG_LOGGER(false);
    private final boolean shortMode;
    StringBuilder messages;
    StringBuilder details;
    /**
     * Static, so both constants share it; it holds the details text from the most recent flush.
     */
    static String lastMessage = "";

    LoadLogger(boolean mode) {
        this.messages = new StringBuilder();
        this.details = new StringBuilder();
        this.shortMode = mode;
    }

    // Resets the collected text and throws it as a Throwable.
    final void flushAndThrow() throws Throwable {
        String result;
        if (this.shortMode) {
            result = this.messages.toString();
        } else {
            StringBuilder temp = new StringBuilder();
            temp.append(this.messages.toString());
            temp.append("\n");
            temp.append(this.details.toString());
            result = temp.toString();
        }

        // Details are kept here even in short mode, where they are left out of the thrown text.
        lastMessage = this.details.toString();
        this.messages.getClass();
        this.details = new StringBuilder("");
        this.messages = new StringBuilder("");
        throw new Throwable(result);
    }

    /**
     * append("A", "x") then append("B", null) leaves messages "AB" and details "A-x;B;".
     */
    final void append(String message, String detail) {
        synchronized (LoadLogger.class) {
            this.messages.append(message);
            this.details.append(message);
            if (detail != null && !detail.isEmpty()) {
                this.details.append("-");
                this.details.append(detail);
            }

            this.details.append(";");
        }
    }
}
