// Stands in for the support library's android.support.v7.app.AlertDialog under its shrunk name
// android.support.v7.app.a, with its Builder (there "a", here "a_2": Java forbids a nested class
// named like its outer class).
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * An alert dialog showing a custom view; built with a.a_2.
 */
public class a extends AlertDialog {

    protected a(Context context) {
        super(context);
    }

    /**
     * The dialog's builder.
     */
    public static class a_2 {
        private final Context context;
        private View view;

        public a_2(Context context) {
            this.context = context;
        }

        /** setView: the dialog's content. */
        public a_2 a(View view) {
            this.view = view;
            return this;
        }

        /** create: a dialog with the view set, not yet shown. */
        public a c() {
            a dialog = new a(context);
            if (view != null) {
                dialog.setView(view);
            }
            return dialog;
        }
    }
}
