/*
 * Confirm-button handler for a dialog: it notifies the activity through onDialogConfirmed first,
 * then dismisses the dialog it was built with.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.app.Dialog;
import android.view.View;

final class PermissionConfirmClickListener
        implements View.OnClickListener {
    final S10CamerahdActivity activity;
    final Dialog dialog;

    @Override
    public final void onClick(View paramView) {
        activity.onDialogConfirmed();
        dialog.dismiss();
    }

    PermissionConfirmClickListener(S10CamerahdActivity activity1, Dialog dialog1) {
        activity = activity1;
        dialog = dialog1;
    }
}
