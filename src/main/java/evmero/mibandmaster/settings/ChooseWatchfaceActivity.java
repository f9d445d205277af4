package evmero.mibandmaster.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.AppUtils;
import unnamed.FirmwareVersion;

/**
 * Lets the user pick a watchface file and hands it to UpdateFwActivity, which uploads it to the
 * band as a watch face.
 */
public class ChooseWatchfaceActivity extends AppCompatActivity {
    public static final int REQUEST_CHOOSE_FILE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, REQUEST_CHOOSE_FILE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_FILE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // The picked file is a watch face: its checksum lets FirmwareVersion.detectType tell so.
            FirmwareVersion.watchfaceCrc32 = AppUtils.getFileCrc32(AppUtils.getFilePath(this, data.getData()));
            Intent intent = new Intent(this, UpdateFwActivity.class);
            intent.setData(data.getData());
            startActivity(intent);
        }
        finish();
    }
}
