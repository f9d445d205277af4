package evmero.mibandmaster.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

import unnamed.AppUtils;
import unnamed.SettingsDatabase;

/**
 * Last step of linking a band: the user picks full pairing (authMethod 2) or the check of a band
 * that is already paired (authMethod 1), then the band is connected. MiBandApi reports the
 * progress in snackbar and finishes this screen (MainService.currentActivity) on success;
 * timeoutRunnable ends an attempt that got no answer.
 */
public class AuthSettingsActivity extends AppCompatActivity
{
	public static final int PAIR_TIMEOUT = 30000;

	public static Snackbar snackbar;
	public static Handler timeoutHandler;
	public static Runnable timeoutRunnable;

	public static Context appContext;
	public View rootView;
	public TextView pairButton;
	public TextView authButton;
	public TextView prevButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_settings_activity);
		appContext = getApplicationContext();
		MainService.currentActivity = this;

		rootView = findViewById(R.id.auth_root);
		timeoutHandler = new Handler(Looper.getMainLooper());
		timeoutRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				// MiBandApi also runs this from its GATT thread when the link drops while pairing.
				timeoutHandler.removeCallbacks(this);
				timeoutHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						onAttemptFailed();
					}
				});
			}
		};

		pairButton = findViewById(R.id.pair_button);
		pairButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startAuth(2);
			}
		});
		authButton = findViewById(R.id.auth_button);
		authButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startAuth(1);
			}
		});
		prevButton = findViewById(R.id.prev_button);
		prevButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * Stores the chosen method and connects; the buttons stay disabled while the attempt runs.
	 */
	public void startAuth(int authMethod)
	{
		if (MainService.bandManager == null || MainService.userSettings == null)
		{
			AppUtils.showToast(appContext, R.string.no_connect, Toast.LENGTH_SHORT);
			return;
		}
		MainService.userSettings.authMethod = authMethod;
		SettingsDatabase.updateSettings();
		MainService.bandManager.pairingInProgress = true;
		setButtonsEnabled(false);

		snackbar = Snackbar.make(rootView, R.string.connecting, Snackbar.LENGTH_INDEFINITE);
		snackbar.show();

		timeoutHandler.removeCallbacks(timeoutRunnable);
		timeoutHandler.postDelayed(timeoutRunnable, PAIR_TIMEOUT);
		MainService.bandManager.connect(false);
	}

	public void onAttemptFailed()
	{
		if (MainService.bandManager == null || !MainService.bandManager.pairingInProgress)
			return;
		MainService.bandManager.pairingInProgress = false;
		MainService.bandManager.disconnect();
		setButtonsEnabled(true);
		if (snackbar != null)
		{
			snackbar.setText(R.string.pair_timeout);
			snackbar.setDuration(Snackbar.LENGTH_SHORT);
			snackbar.show();
		}
	}

	public void setButtonsEnabled(boolean enabled)
	{
		pairButton.setEnabled(enabled);
		authButton.setEnabled(enabled);
	}

	@Override
	public void onDestroy()
	{
		timeoutHandler.removeCallbacks(timeoutRunnable);
		snackbar = null;
		if (MainService.currentActivity == this)
			MainService.currentActivity = null;
		super.onDestroy();
	}
}
