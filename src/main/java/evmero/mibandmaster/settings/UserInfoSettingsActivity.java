/*
 * Lets the user view and edit the profile kept in MainService.userSettings (name, height, weight,
 * birthday, gender and wear location) and writes each change to the band before saving it.
 * onResult copies the stored settings into the preference fields, and onReset then rebuilds the
 * height and weight summaries from those fields. onPreferenceChanged reads the edited preferences
 * and clamps them, then sends them to the band on a worker thread. It saves them only if the write
 * succeeds. Either way it posts a refresh to the main thread, which puts the fields back to the
 * stored values and clears the saving flag.
 */
package evmero.mibandmaster.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceScreen;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.material_preference.DatePreference;
import evmero.mibandmaster.view.material_preference.FloatEditTextPreference;
import evmero.mibandmaster.view.material_preference.IntEditTextPreference;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;

import unnamed.AppUtils;
import unnamed.UserInfo;
import unnamed.Constants;
import unnamed.MiBandApi;
import unnamed.SettingsDatabase;
import unnamed.WeightDatabase;

/**
 * Preference screen built from the "user_info_settings_preferences" root. The base activity's
 * SettingsListener callbacks drive loading, summaries and saving.
 */
public class UserInfoSettingsActivity extends MaterialPreferenceActivity
		implements MaterialMainActivity.SettingsListener
{
	
	
	// Системные методы
	
	@Override
	public void onPreCreate(Bundle savedInstanceState)
	{
		// Registers this activity as the receiver of the onReset, onResult and onPreferenceChanged
		// callbacks.
		setListener(this);
		setToolbarTitle(getString(R.string.user_info));
		setRootKey("user_info_settings_preferences");
		setStatusBarColor(MainActivity.toolbarColor);
	}
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs)
	{
		return super.onCreateView(name, context, attrs);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Kept so that the worker threads in onPreferenceChanged can build toasts and read strings
		// after the activity has gone.
		appContext = getApplicationContext();
	}
	
	// Интерфейс MaterialMainActivity.SettingsListener
	
	@Override
	public void onReset()
	{
		// Rebuilds the height and weight summaries from the current field texts, so call it after
		// onResult. Weight is shown in kg when distanceUnit is 0 and in lbs for any other value.
		PreferenceScreen root = getPreferenceScreen();
		
		// Either of these can be missing before the screen or the service is ready; then the
		// summaries stay as they are.
		if (root == null || MainService.userSettings == null) return;
		
		// см
		IntEditTextPreference height = (IntEditTextPreference) root.findPreference("user_info_height");
		
		height.setSummary(height.getText() + " " + getString(R.string.sm));
		
		// кг
		FloatEditTextPreference weight = (FloatEditTextPreference) root.findPreference("user_info_weight");
		if (MainService.userSettings.distanceUnit == 0)
			weight.setSummary(weight.getText() + " " + getString(R.string.kg));
		else
			weight.setSummary(weight.getText() + " " + getString(R.string.lbs));
		
		// -1.0F from WeightDatabase means it holds no weight. When it does hold one, the summary
		// is tagged as coming from the weight module.
		if (WeightDatabase.getLastWeight() != -1.0F)
			if (MainService.userSettings.distanceUnit == 0)
				weight.setSummary(weight.getText() + " " + getString(R.string.kg) + " [" + getString(R.string.from_weight_module) + "]");
			else
				weight.setSummary(weight.getText() + " " + getString(R.string.lbs) + " [" + getString(R.string.from_weight_module) + "]");
	}
	
	@Override
	public void onResult(boolean first)
	{
		PreferenceScreen root = getPreferenceScreen();
		
		if (root == null || MainService.userSettings == null) return;
		
		// Имя
		EditTextPreference name = (EditTextPreference) root.findPreference("name");
		// A null name is stored back as "", so the field and later saves see an empty string
		// rather than null.
		if (MainService.userSettings.name == null) MainService.userSettings.name = "";
		name.setText(MainService.userSettings.name);
		
		// Рост
		IntEditTextPreference height = (IntEditTextPreference) root.findPreference("user_info_height");
		height.setText(String.valueOf(MainService.userSettings.userInfoHeight));
		
		// Вес кг.
		FloatEditTextPreference weight = (FloatEditTextPreference) root.findPreference("user_info_weight");
		float shownWeight;
		// A weight from the weight module overrides the stored one and locks the field, so only
		// weighings can change it. The stored userInfoWeight is shown only when the module holds
		// none (-1.0F).
		float value = WeightDatabase.getLastWeight();
		if (value != -1.0F)
		{
			weight.setEnabled(false);
			shownWeight = value;
		} else
		{
			weight.setEnabled(true);
			shownWeight = MainService.userSettings.userInfoWeight;
		}
		
		// kg to lbs
		if (MainService.userSettings.distanceUnit == 1)
			shownWeight = AppUtils.kilogramsToPounds(shownWeight);
		
		// Rounds down to two decimals before display. For example, 72.3456 becomes 7234.56, is
		// floored to 7234, and shows as 72.34.
		weight.setText(String.valueOf(Math.floor(shownWeight * 100f) / 100f));
		
		// Дата рождения
		DatePreference birth = (DatePreference) root.findPreference("user_info_birthday");
		birth.setDate(MainService.userSettings.userInfoDay, MainService.userSettings.userInfoMonth, MainService.userSettings.userInfoYear);
		
		// Пол
		ListPreference gender = (ListPreference) root.findPreference("user_info_gender");
		// The stored gender and wayLocation are used directly as list entry indexes, so they must
		// match the order of the entries.
		gender.setValueIndex(MainService.userSettings.userInfoGender);
		
		// Способ определения положения
		ListPreference way = (ListPreference) root.findPreference("way_location");
		way.setValueIndex(MainService.userSettings.wayLocation);
	}
	
	/**
	 * True while a band write is in progress. Any preference change that arrives in that time is
	 * ignored, including the ones caused by the refresh that ends the write.
	 */
	public boolean saving = false;
	
	@Override
	public void onPreferenceChanged(SharedPreferences prefs, String key) // При изменении настек в настройках
	{
		if (saving) return;
		
		// Without settings or a band manager nothing can be written, so the fields are reverted to
		// the stored values.
		if (MainService.userSettings == null || MainService.bandManager == null)
		{
			AppUtils.logError("UserInfoSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null || MainService.mMiBandApi == null");
			onResult(false);
			onReset();
			
			return;
		}
		
		// The same revert happens when the band is not connected. Nothing is saved locally in that
		// case, except the name, which needs no band.
		if (!key.equals("name") && !MainService.bandManager.checkConnection())
		{
			onResult(false);
			onReset();
			
			return;
		}
		
		if (key.equals("name"))
		{
			MainService.userSettings.name = prefs.getString("name", Constants.defaultName);
			SettingsDatabase.updateSettings();
			onResult(false);
			onReset();
			
			return;
		}
		
		// All four fields are re-read and sent together, whichever of them changed. Height is
		// clamped to 50–300, so 30 becomes 50.
		if (key.equals("user_info_height") || key.equals("user_info_weight") || key.equals("user_info_gender") || key.equals("user_info_birthday"))
		{
			int heightValue = AppUtils.getIntPreference(prefs, "user_info_height", Constants.defaultUserInfoHeight);
			if (heightValue < 50) heightValue = 50;
			if (heightValue > 300) heightValue = 300;
			
			float weightValue = AppUtils.getFloatPreference(prefs, "user_info_weight", Constants.defaultUserInfoWeight);
			// Weight limits depend on the unit: 20–450 for kg (distanceUnit 0) and 45–1000 for
			// lbs. Pound values are converted afterwards, so userInfoWeight always holds
			// kilograms.
			if (MainService.userSettings.distanceUnit == 0)
			{
				if (weightValue < 20f) weightValue = 20f;
				if (weightValue > 450f) weightValue = 450f;
			} else
			{
				if (weightValue < 45f) weightValue = 45f;
				if (weightValue > 1000f) weightValue = 1000f;
				// lbs to kg
				weightValue = AppUtils.poundsToKilograms(weightValue);
			}
			
			final int gender = AppUtils.getIntPreference(prefs, "user_info_gender", Constants.defaultUserInfoGender);
			
			// The default text is day.month.year, with the month written as Constants.defaultUserInfoMonth +
			// 1.
			String date = prefs.getString("user_info_birthday", Constants.defaultUserInfoDay + "." + (Constants.defaultUserInfoMonth + 1) + "." + Constants.defaultUserInfoYear);
			// The birthday text is split into year, month and day by DatePreference's parsers.
			final int year = DatePreference.getYear(date);
			final int month = DatePreference.getMonth(date);
			final int day = DatePreference.getDay(date);
			
			// Set on the main thread before the worker starts, so edits made during the write are
			// dropped.
			saving = true;
			
			final int height = heightValue;
			final float weight = weightValue;
			
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// Newer bands get the full profile, including the birth date. Older bands get
					// a UserInfo with gender, height and weight narrowed to bytes, and no birth
					// date. Either call returning false counts as a failed write.
					if (MainService.bandManager.isMiBand2Plus() ? !MainService.bandManager.miBand2Util.setUserInfo((short) height, weight, (byte) gender, (short) year, (byte) month, (byte) day, MiBandApi.userId) :
							!MainService.bandManager.miBand1Util.sendUserInfo(new UserInfo(MiBandApi.userId, (byte) gender,
									(byte) 0,
									(byte) height, (byte) weight, "".getBytes()
							)))
						AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
					else
					{
						// Сохранение значений
						MainService.userSettings.userInfoHeight = height;
						// The local copy is updated only after the band accepted the values, so
						// the app and the band stay in agreement.
						MainService.userSettings.userInfoWeight = weight;
						MainService.userSettings.userInfoGender = gender;
						MainService.userSettings.userInfoYear = year;
						MainService.userSettings.userInfoMonth = month;
						MainService.userSettings.userInfoDay = day;
						SettingsDatabase.updateSettings();
					}
					
					// The refresh runs on the main thread because it touches views. Clearing
					// saving there, after the fields are reverted, means the reverting itself is
					// not treated as a new edit.
					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						@Override
						public void run()
						{
							onResult(false);
							onReset();
							saving = false;
						}
					});
				}
			}).start();
		} else if (key.equals("way_location"))
		{
			// The wear location is written on its own. It follows the same pattern: band write,
			// save on success, then revert or refresh on the main thread.
			final int location = AppUtils.getIntPreference(prefs, "way_location", Constants.defaultWayLocation);
			
			saving = true;
			
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// Запись
					boolean success = MainService.bandManager.isMiBand2Plus() ? MainService.bandManager.miBand2Util.setWearLocation((byte) location) : MainService.bandManager.miBand1Util.setWearLocation((byte) location);
					if (!success)
						AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
					else
					{
						MainService.userSettings.wayLocation = location;
						SettingsDatabase.updateSettings();
					}
					
					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						@Override
						public void run()
						{
							onResult(false);
							onReset();
							saving = false;
						}
					});
				}
			}).start();
		}
	}
	
	// Переменные
	
	public Context appContext;
}
