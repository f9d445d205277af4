/*
 * Adapts a caller-owned list of ProfileData for a ListView. It keeps the list by reference, so
 * edits to the caller's list appear after the owner calls notifyDataSetChanged. Row ids are
 * database ids, not positions. The main-profile mark depends on MainService.userSettings being
 * loaded at the time a row is drawn.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.weight.WeightProfileEditActivity;

import java.util.ArrayList;

/**
 * Rows of the weight profiles list: the profile's name, with a star on the main profile. A tap
 * opens the profile editor for that profile (extra "id").
 */
public class ProfileListAdapter extends BaseAdapter {
    public ArrayList<ProfileData> profiles;
    public Context context;

    public ProfileListAdapter(Context context, ArrayList<ProfileData> profiles) {
        this.context = context;
        this.profiles = profiles;
    }

    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    public Object getItem(int i) {
        return profiles.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the profile's database id, so list callbacks that receive an id get the row key
        // rather than the position.
        return profiles.get(i).id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row view is reused as is; only a new row inflates the layout.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.weight_profile_item, viewGroup, false);
        }
        final ProfileData profile = profiles.get(i);

        String name = profile.name;
        // While the settings row is not yet loaded, no profile gets the " *" mark.
        if (MainService.userSettings != null && profile.id == MainService.userSettings.weightMainProfile) name += " *";
        ((TextView) view.findViewById(R.id.profile_name)).setText(name);

        // The listener is set again on every call, because a recycled view would otherwise still
        // open the profile it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WeightProfileEditActivity.class);
                intent.putExtra("id", profile.id);
                // NEW_TASK lets the stored context start the editor even when that context is not
                // an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return view;
    }
}
