/*
 * Receives a broadcast carrying a key string and normalizes it to 32 characters. The key is then
 * written to a text file chosen by band family and stored in the settings. Finally it clears the
 * pairing flag and makes the band disconnect and reconnect.
 */
package evmero.mibandmaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import unnamed.AppUtils;
import unnamed.SettingsDatabase;

public class MiFitBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only intents carrying the to_mbm extra are handled; the log records the key's length,
        // not the key itself.
        String key = intent.getStringExtra("to_mbm");
        if (key == null) return;
        Log.d("MBM", "to_mbm length=" + key.length());

        // Two input lengths are accepted. A 52-character input has its first 5 characters dropped,
        // leaving 47, and both forms then lose every space. The result must be exactly 32
        // characters, as when 15 spaces sit among the 47.
        if (key.length() == 52 || key.length() == 47) {
            if (key.length() == 52) {
                key = key.substring(5); // drop the 5-character prefix
            }
            key = key.replaceAll(" ", "");
            Log.d("MBM", "to_mbm2 length=" + key.length());
            if (key.length() == 32 && MainService.userSettings != null) {
                // got key
                AppUtils.showToast(context, R.string.got_key, Toast.LENGTH_LONG);

                // save to file
                try {
                    String fileName;
                    // bandManager is used without a null check, so it must exist when the
                    // broadcast arrives; a failed file write is printed and the key is still
                    // applied.
                    if (MainService.bandManager.isMiBand6Family()) {
                        fileName = "key_mb6";
                    } else if (MainService.bandManager.isMiBand5Family()) {
                        fileName = "key_mb5";
                    } else {
                        fileName = "key_mb4";
                    }
                    File keyFile = new File(AppUtils.getStorageDir() + "/mibandmaster/" + fileName + ".txt");
                    BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(keyFile));
                    bufferedWriter.write(key);
                    bufferedWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // set key
                if (MainService.bandManager.isMiBand6Family()) {
                    MainService.userSettings.pump5 = key;
                } else {
                    MainService.userSettings.pump = key;
                }

                // The pairing flag is cleared and saved before the disconnect and reconnect, so
                // the next connection starts from isPaired 0 with the stored key.
                MainService.userSettings.isPaired = 0;
                SettingsDatabase.updateSettings();
                MainService.bandManager.disconnect();
                MainService.bandManager.reconnect();
            }
        }
    }
}
