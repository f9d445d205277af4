package evmero.mibandmaster.stubs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothManager;

/**
 * Stands in for Android's BluetoothManager where Robolectric's shadow differs from it: Android hands back a fresh,
 * changeable list of devices (SearchSettingsActivity adds the bonded devices to it), Robolectric an unchangeable one.
 * Everything else is Robolectric's ShadowBluetoothManager. Registered for every run in robolectric.properties.
 */
@Implements(BluetoothManager.class)
public class ShadowBluetoothManagerLists extends ShadowBluetoothManager {
    @Implementation
    @Override
    protected List<BluetoothDevice> getDevicesMatchingConnectionStates(int profile, int[] states) {
        return new ArrayList<>(super.getDevicesMatchingConnectionStates(profile, states));
    }
}
