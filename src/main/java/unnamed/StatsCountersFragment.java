/*
 * Shows nine counters read from the main service. onCreateView inflates the layout, stores the
 * application context and the nine TextViews in static fields, and then fills them. updateCounters
 * is static, so other code can refresh the display through those fields without holding the
 * fragment. It reads the band database, the band manager's firmware details and the heart-rate
 * repository, and it skips any view that has not been bound yet.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

public class StatsCountersFragment extends Fragment {
    /**
     * Taken from the hosting activity in onCreateView, so it is null until the first view is
     * created.
     */
    public static Context appContext;

    public static TextView counterView1;
    public static TextView counterView2;
    public static TextView counterView3;
    public static TextView counterView4;
    public static TextView counterView5;
    public static TextView counterView6;
    public static TextView counterView7;
    public static TextView counterView8;
    public static TextView counterView9;

    public static void updateCounters() {
        // Without the database nothing is updated, and every view keeps its previous text.
        if (MainService.bandDb == null) return;
        if (counterView1 != null) counterView1.setText(String.valueOf(MainService.bandDb.count));
        // Counters 2 and 3 are cleared first and stay blank unless the firmware block below fills
        // them.
        if (counterView2 != null) counterView2.setText("");
        if (counterView3 != null) counterView3.setText("");
        // Firmware details are optional; a missing manager or firmware object leaves counters 2
        // and 3 empty.
        if (MainService.bandManager != null) if (MainService.bandManager.firmwareVersion != null) {
            String versionName = MainService.bandManager.firmwareVersion.getVersionString();
            if (versionName != null) if (counterView2 != null) counterView2.setText(versionName);
            String profileVersion = String.valueOf(MainService.bandManager.firmwareVersion.profileVersion);
            // A profile version of -1 is treated as unknown, so counter 3 stays blank; any other
            // value, such as 3, is shown as text.
            if (profileVersion != null && !profileVersion.equals("-1")) if (counterView3 != null) counterView3.setText(profileVersion);
        }
        if (counterView4 != null) counterView4.setText(String.valueOf(MainService.bandDb.notificationCount));
        if (counterView5 != null) counterView5.setText(String.valueOf(MainService.bandDb.counter5));
        if (counterView6 != null) counterView6.setText(String.valueOf(MainService.bandDb.counter6));
        if (counterView7 != null) counterView7.setText(String.valueOf(MainService.bandDb.counter7));
        if (counterView8 != null) counterView8.setText(String.valueOf(MainService.bandDb.counter8));
        // Counter 9 counts heart-rate records through the repository instead of reading the band
        // database.
        if (counterView9 != null) counterView9.setText(String.valueOf(HeartrateRepository.count()));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.stats_counters_fragment, container, false);
        // getActivity is not null here because the fragment is attached while its view is being
        // created.
        appContext = getActivity().getApplicationContext();

        counterView1 = fragmentView.findViewById(R.id.counter1);
        counterView2 = fragmentView.findViewById(R.id.counter2);
        counterView3 = fragmentView.findViewById(R.id.counter3);
        counterView4 = fragmentView.findViewById(R.id.counter4);
        counterView5 = fragmentView.findViewById(R.id.counter5);
        counterView6 = fragmentView.findViewById(R.id.counter6);
        counterView7 = fragmentView.findViewById(R.id.counter7);
        counterView8 = fragmentView.findViewById(R.id.counter8);
        counterView9 = fragmentView.findViewById(R.id.counter9);

        // Filling the views at once keeps them from showing empty text until some other code calls
        // updateCounters.
        updateCounters();
        
        return fragmentView;
    }
}
