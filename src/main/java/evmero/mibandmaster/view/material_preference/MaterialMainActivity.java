/*
 * Hosts a PreferenceHost fragment under a toolbar styled for the app's light or dark theme. Title,
 * root key and status bar color are plain fields read in onCreate, so they must be set before it
 * runs; the setters store them, and only the title also updates an existing toolbar. The dispatch
 * methods forward results, resets and changes to an optional SettingsListener and do nothing when
 * none is set.
 */
package evmero.mibandmaster.view.material_preference;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceScreen;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.R;

import androidx.fragment.app.FragmentManager;
import unnamed.PreferenceHost;

public class MaterialMainActivity extends AppCompatActivity {
	public Toolbar toolbar;
	
	public PreferenceHost fragment;

	/**
	 * Static, so it holds the manager of the most recently created activity.
	 */
	public static FragmentManager fragmentManager;
	
	public PreferenceHost getFragment() {
		return fragment;
	}

	/**
	 * The fragment is null until onCreate runs, so this must not be called earlier.
	 */
	public PreferenceScreen getPreferenceScreen() {
		return fragment.getPreferenceScreen();
	}

	public interface SettingsListener {
		void onResult(boolean isInit);
		void onReset();
		void onPreferenceChanged(SharedPreferences prefs, String key);
	}
	/**
	 * With no listener set, the three dispatch methods do nothing.
	 */
	public SettingsListener listener = null;

	public void dispatchResult() {
		if (listener != null) {
			listener.onResult(true);
		}
	}
	public void dispatchReset(){
		if (listener != null) {
			listener.onReset();
		}
	}
	public void dispatchPreferenceChanged(SharedPreferences prefs, String key) {
		if (listener != null) {
			listener.onPreferenceChanged(prefs, key);
		}
	}
	public void setListener(SettingsListener listener) {
		this.listener = listener;
	}

	public String title;
	public String rootKey;
	/**
	 * Left at 0 if never set, which as a color int is fully transparent.
	 */
	public int statusBarColor;

	/**
	 * Only stored; it has an effect only when set before onCreate.
	 */
	public void setStatusBarColor(int color) {
		statusBarColor = color;
	}
	/**
	 * Before onCreate the toolbar is null, and onCreate then applies the stored title.
	 */
	public void setToolbarTitle(String title) {
		this.title = title;
		if (toolbar != null) {
			toolbar.setTitle(title);
		}
	}
	public void setRootKey(String key) { rootKey = key;	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be chosen before super.onCreate and setContentView so the inflated views
		// use it.
		if (MainActivity.lightTheme) {
			setTheme(R.style.AppThemeLight);
		} else {
			setTheme(R.style.AppThemeDark);
		}
		super.onCreate(savedInstanceState);

		setContentView(R.layout.material_settings_activity);
	
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(title);
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(statusBarColor));
			Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
			getSupportActionBar().setHomeAsUpIndicator(upArrow);
			toolbar.setTitleTextColor(Color.WHITE);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		
		// Window.setStatusBarColor exists from API 21, and the flag makes the window draw the bar
		// background in that color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(statusBarColor);
		}

		fragment = new PreferenceHost();
		// The root key is handed over before the commit so the fragment has it when it builds its
		// screen.
		fragment.rootKey = rootKey;
		fragmentManager = getSupportFragmentManager();
		// replace leaves just this new fragment in the container.
		getSupportFragmentManager().beginTransaction()
            .replace(R.id.materialpref_bodylayout, fragment)
            .commit();
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up button closes the activity; the call then falls through to the base handling.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
	
}
