/*
 * Switches the main screen into sticker mode: it hides open panels, swaps the main top and bottom
 * bars and the mode indicator for the sticker bars, shows the sticker view and hides the floating
 * button.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.view.View;

import com.renbenix.camerahd.fiction.main.util.DoubleClickGuard;
import com.umeng.analytics.MobclickAgent;

final class StickerClickListener implements View.OnClickListener {
    final S10CamerahdActivity activity;

    @Override
    public final void onClick(View paramView) {
        // The analytics event is sent before the lock check, so locked clicks are counted too.
        MobclickAgent.onEvent(activity, "main_click_sealsticker");
        if (DoubleClickGuard.isClickLocked(S10CamerahdApplication.getAppContext())) {
            return;
        }
        if (activity.isPanelShowing()) {
            activity.hidePanel();
        }
        activity.hideOtherPanels();
        activity.mainBottomLayout.setVisibility(4);
        activity.stickerBottomLayout.setVisibility(0);
        activity.modeIndicatorLayout.setVisibility(4);
        S10CamerahdActivity.showStickerView(activity);
        activity.mainTopLayout.setVisibility(4);
        activity.stickerTopLayout.setVisibility(0);
        S10CamerahdActivity.hideFloatingButton(activity);
        // In a special mode the exit button is shown in place of the mode menu button; otherwise
        // the mode menu is hidden only when hideModeMenuButton is set.
        if (activity.isSpecialModeOn) {
            activity.exitModeButton.setVisibility(0);
            activity.modeMenuButton.setVisibility(4);
        } else if (activity.hideModeMenuButton) {
            activity.modeMenuButton.setVisibility(4);
        }
    }

    StickerClickListener(S10CamerahdActivity activity1) {
        activity = activity1;
    }
}
