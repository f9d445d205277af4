/*
 * Lets the user pick which profile an unassigned measurement belongs to. onCreate lists the
 * profile names in the order of WeightProfileDB's list. A tap moves the records from
 * WeightUtil.defaultProfileId to the picked profile, runs the weight processing again, and closes.
 */
package evmero.mibandmaster.weight;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.R;
import unnamed.ProfileData;
import unnamed.WeightDatabase;
import unnamed.WeightProfileDB;
import unnamed.WeightUtil;

/**
 * Asks which profile a new measurement that no profile was found for (profile -1) belongs to.
 */
public class WeightChooseProfile extends AppCompatActivity {

    public ArrayList<ProfileData> profiles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The dialog theme must be set before super.onCreate.
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Dialog : R.style.AppThemeDark_Dialog);
        super.onCreate(savedInstanceState);
        setTitle(R.string.weight_choose_profile);

        profiles = WeightProfileDB.getProfileList();
        if (profiles == null) {
            // With no profile list there is nothing to choose from, so the screen closes at once.
            finish();
            return;
        }
        ArrayList<String> names = new ArrayList<>();
        // The names keep the order of profiles, so a tapped position indexes the matching profile.
        for (ProfileData profile : profiles) names.add(profile.name);

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The records are reassigned first so that processNewWeightData, which follows,
                // works on them under their new profile.
                WeightDatabase.moveToProfile(WeightUtil.defaultProfileId, profiles.get(position).id);
                WeightUtil.processNewWeightData(null);
                finish();
            }
        });
        setContentView(list);
    }
}
