package com.renbenix.camerahd.fiction.main.ui;

/**
 * Delayed panel refresh. It does nothing if panelView is null when it runs.
 */
final class S10CamerahdActivity$123$1
        implements Runnable
{
    final S10CamerahdActivity$123 outer;

    @Override
    public final void run()
    {
        if (outer.activity.panelView != null) {
            outer.activity.panelView.refresh();
        }
    }

    S10CamerahdActivity$123$1(S10CamerahdActivity$123 param123)
    {
        outer = param123;
    }
}
