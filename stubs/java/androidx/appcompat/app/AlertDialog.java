// Stand-in for androidx.appcompat's AlertDialog (AppCompat AAR): builds the framework's AlertDialog
// with the Builder members the liveness screen calls.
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

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        /**
         * Returns the framework's android.app.AlertDialog, whereas AppCompat's Builder.create
         * returns androidx.appcompat.app.AlertDialog.
         */
        public android.app.AlertDialog create() {
            return builder.create();
        }
    }
}
