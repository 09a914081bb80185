/*
 * Delayed task posted by PanelButtonClickListener that refreshes the activity's panel view, and
 * does nothing if that view is null when it runs.
 */
package com.renbenix.camerahd.fiction.main.ui;

final class PanelRefreshRunnable
        implements Runnable
{
    final PanelButtonClickListener outer;

    @Override
    public final void run()
    {
        if (outer.activity.panelView != null) {
            outer.activity.panelView.refresh();
        }
    }

    PanelRefreshRunnable(PanelButtonClickListener outer)
    {
        this.outer = outer;
    }
}
