/*
 * Shows a transparent dialog-style screen with two actions: starting the "pro" purchase flow or
 * running the main activity's periodic refresh. Each action closes the popup first. Creating the
 * popup also stores the application context in a static field and asks MainActivity to check its
 * refresh interval.
 */
package evmero.mibandmaster.heartrate;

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
import evmero.mibandmaster.R;

import unnamed.BillingHelper;
import unnamed.PurchaseHelper;

public class HeartrateResetPopup extends AppCompatActivity {

    public static Context appContext;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 861 is handled, and only when the result code is anything other than
        // RESULT_OK. That data is passed on to PurchaseHelper.
        if (resultCode != RESULT_OK) {
            switch (requestCode) {
                case 861:
                    PurchaseHelper.handlePurchaseResult(data, this);
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppThemeDark_DialogTransparent);
        super.onCreate(savedInstanceState);
        setTitle("");
        this.setContentView(R.layout.heartrate_reset);

        // Portrait is forced only below API 26. Newer versions keep whatever orientation the
        // system gives.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        appContext = getApplicationContext();
        MainActivity.checkRefreshInterval();

        // Both views are looked up with null checks, so a layout that lacks either button simply
        // gets no listener for it.
        TextView mUnlockPro = (TextView) findViewById(R.id.buy_pro);
        if (mUnlockPro != null) {
            mUnlockPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    BillingHelper.launchPurchaseFlow("pro");
                }
            });
        }

        TextView mRefresh = (TextView) findViewById(R.id.reset_counter);
        if (mRefresh != null) {
            mRefresh.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    finish();
                    // The refresh is posted to the main looper rather than called directly. It
                    // therefore runs after this click handler returns, once finish() has already
                    // been requested.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            MainActivity.onPeriodicRefresh();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
