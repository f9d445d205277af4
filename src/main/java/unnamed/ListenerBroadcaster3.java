/*
 * Passes activity data on to listeners: each submit method wraps its argument in a submission
 * object and hands it to the inherited notifyListeners, using the listener set given to the
 * constructor.
 */
package unnamed;

import java.util.Set;

public final class ListenerBroadcaster3 extends AbstractListenerSet<ActivityDataListener> implements ActivityDataListener {
    public ListenerBroadcaster3(Set<ConfigWrapper<ActivityDataListener>> listenerSet) {
        super(listenerSet);
    }

    @Override
    public final void submitSteps(StepsData steps) {
        notifyListeners(new StepsSubmission(steps));
    }

    @Override
    public final void submitHeartRate(HeartRateData heartRate) {
        notifyListeners(new HeartRateSubmission(heartRate));
    }
}
