/*
 * Task that reports an activity, wrapped as a WrappedObject, and the task's eventTime to the
 * measurement service of the listener's outer MeasurementClient.
 */
package unnamed;

import android.app.Activity;
import android.os.RemoteException;

public final class ActivityCallback extends MeasurementClient.Task {
    public final Activity activity;
    public final MeasurementClient.LifecycleListener parent;

    public ActivityCallback(MeasurementClient.LifecycleListener listener, Activity activity) {
        // Task is an inner class of MeasurementClient, so its constructor needs the listener's
        // outer client as the enclosing instance.
        listener.outer.super();
        this.parent = listener;
        this.activity = activity;
    }

    @Override
    public final void execute() throws RemoteException {
        MeasurementClient.getService(this.parent.outer).reportActivity(WrappedObject.wrap(this.activity), this.eventTime);
    }
}
