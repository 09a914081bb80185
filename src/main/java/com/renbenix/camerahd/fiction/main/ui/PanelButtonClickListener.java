/*
 * Toggles the filter panel from its button. When the button is not selected, a click hides other
 * panels, shows the filter panel and schedules a PanelRefreshRunnable. When the button is
 * selected, a click hides the panel. Locked clicks are ignored, but only after tips and the guide
 * have been dismissed.
 */
package com.renbenix.camerahd.fiction.main.ui;

import android.view.View;

import com.blankj.utilcode.util.Utils;
import com.renbenix.camerahd.fiction.main.util.DoubleClickGuard;

final class PanelButtonClickListener
        implements View.OnClickListener
{
    final S10CamerahdActivity activity;

    @Override
    public final void onClick(View paramView)
    {
        activity.dismissTips();
        activity.dismissGuide();
        if (DoubleClickGuard.isClickLocked(Utils.getApp())) {
            return;
        }
        if (!activity.panelButton.isSelected())
        {
            activity.hideOtherPanels();
            S10CamerahdActivity.showFilterPanel(activity);
            // The refresh is posted 100 ms after showFilterPanel rather than run at once.
            activity.panelButton.postDelayed(new PanelRefreshRunnable(this), 100L);
            return;
        }
        activity.hidePanel();
    }

    PanelButtonClickListener(S10CamerahdActivity activity1)
    {
        activity = activity1;
    }
}
