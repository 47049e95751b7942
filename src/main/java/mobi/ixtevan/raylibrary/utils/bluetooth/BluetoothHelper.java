package mobi.ixtevan.raylibrary.utils.bluetooth;

import android.bluetooth.BluetoothAdapter;

public class BluetoothHelper {

    /**
     * @return true if the device has Bluetooth and it is turned on
     */
    public static boolean getBluetoothState() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }
}
