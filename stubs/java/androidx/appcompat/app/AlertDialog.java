// Stand-in for androidx.appcompat's AlertDialog (AppCompat AAR, whose Builder the liveness screen
// calls under minified names: e = setMessage, i = setPositiveButton): builds the framework's
// AlertDialog with the members called.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {
    private AlertDialog() {
    }

    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        /** The message (setMessage). */
        public Builder e(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        /** The positive button (setPositiveButton). */
        public Builder i(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        public android.app.AlertDialog create() {
            return builder.create();
        }
    }
}
