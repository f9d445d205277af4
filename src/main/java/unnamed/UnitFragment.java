/*
 * Shows a two-option distance unit picker, meters or miles, and stores the choice in the user
 * settings. The selected label is drawn white and the other in the activity's line color. Each tap
 * updates both colors, writes distanceUnit and saves the settings.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

public class UnitFragment extends Fragment {
    /**
     * Set from the hosting activity's application context each time the view is created.
     */
    public static Context appContext;

    public TextView meterUnitView;
    public TextView mileUnitView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.unit_fragment, container, false);

        // getActivity() is non-null here because onCreateView runs while the fragment is attached.
        appContext = getActivity().getApplicationContext();

        mileUnitView = view.findViewById(R.id.mile_unit);

        // The listener uses meterUnitView only when clicked, and by then it has been assigned
        // below.
        mileUnitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                meterUnitView.setTextColor(MainActivity.colorLine);
                mileUnitView.setTextColor(Color.WHITE);
                MainService.userSettings.distanceUnit = 1;
                SettingsDatabase.updateSettings();
            }
        });

        meterUnitView = view.findViewById(R.id.meter_unit);

        meterUnitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mileUnitView.setTextColor(MainActivity.colorLine);
                meterUnitView.setTextColor(Color.WHITE);
                MainService.userSettings.distanceUnit = 0;
                SettingsDatabase.updateSettings();
            }
        });

        int unit = MainService.userSettings.distanceUnit;

        // 1 = miles, 0 = meters
        if (unit == 1) {
            meterUnitView.setTextColor(MainActivity.colorLine);
            mileUnitView.setTextColor(Color.WHITE);
        } else if (unit == 0) {
            mileUnitView.setTextColor(MainActivity.colorLine);
            meterUnitView.setTextColor(Color.WHITE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
