/*
 * Inflates the statistics layout and fills its two container views with child fragments in one
 * transaction.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import evmero.mibandmaster.R;

/**
 * The statistics screen: the counters page above the G-sensor page.
 */
public class StatsFragment extends Fragment {

    public StatsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.stats_fragment, container, false);
        // This runs only on first creation. After a configuration change, the child fragment
        // manager restores both pages itself, and replacing them again would discard that restored
        // state.
        if (savedInstanceState == null)
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.stats_counters_page, new StatsCountersFragment())
                    .replace(R.id.stats_gsensor_page, new GSensorStatsFragment())
                    .commit();
        return root;
    }
}
