package unnamed;

import android.telephony.PhoneStateListener;

/**
 * The second phone-state listener that MainService attaches on the first phone-state broadcast.
 */
public class SignalStrengthListener extends PhoneStateListener {
}
