/*
 * Task that establishes StartupState: execute posts a ParamWriter holding this task on the
 * application's event bus and calls neither succeed nor fail itself.
 */
package se.evrivik.lib.mapfragment;

import android.content.Context;

import params.ParamWriter;

public class StartupTask
    extends tasks.Task
{
    private final Context context;

    public StartupTask(Context context)
    {
        this.context = context;
        super.setPostcondition(StartupState.getInstance());
    }

    @Override
    public void execute()
    {
        final MfrApplication application =
                (MfrApplication)context.getApplicationContext();
        final ParamWriter pw = new ParamWriter(this);
        application.getEventBus().post(pw);
    }
}
