// Stands in for the support library's android.support.v7.app.AlertDialog, with its Builder.
package android.support.v7.app;

import android.content.Context;
import android.view.View;

/**
 * An alert dialog showing a custom view; built with AlertDialog.Builder.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    /**
     * The dialog's builder.
     */
    public static class Builder {
        private final Context context;
        private View view;

        public Builder(Context context) {
            this.context = context;
        }

        /** The dialog's content. */
        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /** A dialog with the view set, not yet shown. */
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            if (view != null) {
                dialog.setView(view);
            }
            return dialog;
        }
    }
}
