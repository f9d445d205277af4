package evmero.mibandmaster.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lets the user pick a watchface file and hands it to UpdateFwActivity, which uploads it to the
 * band like a firmware file.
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
            Intent intent = new Intent(this, UpdateFwActivity.class);
            intent.setData(data.getData());
            startActivity(intent);
        }
        finish();
    }
}
