/*
 * Toggles the popup view: a click while it is visible hides it and stops there. Otherwise an open
 * panel and effect panel are hidden, the popup is shown if it exists, and the more menu is closed.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.view.View;

final class PopupClickListener
        implements View.OnClickListener {
    final S10CamerahdActivity activity;

    @Override
    public final void onClick(View paramView) {
        if ((activity.popupView != null) && (activity.popupView.getVisibility() == View.VISIBLE)) {
            activity.popupView.setVisibility(View.GONE);
            return;
        }
        if (activity.isPanelShowing()) {
            activity.hidePanel();
        }
        if (activity.isEffectPanelShowing) {
            activity.hideEffectPanel();
        }
        if (activity.popupView != null) {
            activity.popupView.setVisibility(View.VISIBLE);
        }
        // closeMoreMenu runs even when popupView is null.
        activity.closeMoreMenu();
    }

    PopupClickListener(S10CamerahdActivity activity1) {
        activity = activity1;
    }
}
