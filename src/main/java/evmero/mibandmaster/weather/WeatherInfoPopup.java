/*
 * Dialog-style screen that shows the text held in WeatherNotifier.weatherInfo. onCreate stores the
 * application context and the text view in static fields and then calls updateInfoText, which,
 * being static, can refresh the same view again while it is open.
 */
package evmero.mibandmaster.weather;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.R;

import unnamed.WeatherNotifier;

public class WeatherInfoPopup extends AppCompatActivity {
    public static Context appContext;
    public static TextView infoText;

    public static void updateInfoText(){
        if (infoText != null){
            // An empty value is replaced in WeatherNotifier.weatherInfo itself with the no_data
            // text, so other readers see that text until it is overwritten. weatherInfo must not
            // be null, and appContext must already be set.
            if (WeatherNotifier.weatherInfo.isEmpty()){
                WeatherNotifier.weatherInfo = appContext.getString(R.string.no_data);
            }
            infoText.setText(WeatherNotifier.weatherInfo);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (MainActivity.lightTheme){
            setTheme(R.style.AppThemeLight_Dialog);
        } else {
            setTheme(R.style.AppThemeDark_Dialog);
        }

        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.weather));
        setContentView(R.layout.weather_info_popup);
        // Portrait is forced only below Android O (API 26); on later versions the orientation is
        // left as is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        appContext = getApplicationContext();
        infoText = (TextView) findViewById(R.id.weather_info_text);
        updateInfoText();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
