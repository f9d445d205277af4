/*
 * Shows a transparent dialog-styled screen offering the "pro" purchase or a reset of the counter
 * held by MainService.audioManager. Buying closes the popup and starts BillingHelper's purchase
 * flow for "pro". Resetting closes it, sets the counter to zero and posts
 * MainActivity.onPeriodicRefresh to the main thread. Activity results with request code 861 can be
 * handed to PurchaseHelper.
 */
package evmero.mibandmaster.func_button;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

import unnamed.BillingHelper;
import unnamed.PurchaseHelper;

public class FuncButtonResetPopup extends AppCompatActivity {
    public static Context appContext;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) if (requestCode == 861){
            PurchaseHelper.handlePurchaseResult(data, this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate to apply to this window.
        setTheme(R.style.AppThemeDark_DialogTransparent);

        super.onCreate(savedInstanceState);
        setTitle("");

        setContentView(R.layout.func_button_reset);
        // Portrait is requested only on versions before O; on O and later the orientation is left
        // free.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        appContext = getApplicationContext();

        // Called on each opening of the popup, before the buttons are wired.
        MainActivity.checkRefreshInterval();

        TextView view = findViewById(R.id.buy_pro);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    BillingHelper.launchPurchaseFlow("pro");
                }
            });
        }
        
        TextView counterView = findViewById(R.id.reset_counter);
        if (counterView != null) {
            counterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    // Posting means the refresh runs after this click handler returns, and so
                    // after the counter is set to zero below.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.onPeriodicRefresh();
                        }
                    });
                    MainService.audioManager.counter = 0;
                }
            });
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
