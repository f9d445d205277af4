/*
 * Binds the app chooser's AppInfo list to rows: getView reuses a recycled row when one is given
 * and fills in the app's icon and label.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import evmero.mibandmaster.R;

import java.util.ArrayList;

/**
 * Rows of the app chooser: the app's icon and label.
 */
public class AppListAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<AppInfo> apps;

    public AppListAdapter(Context context, ArrayList<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int i) {
        return apps.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are only stable while the list is unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.app_list_item, viewGroup, false);
        }
        AppInfo app = apps.get(i);
        // Looked up on every bind, on the UI thread, because the adapter keeps no icon cache.
        Drawable icon = AppUtils.getAppIcon(context, app.packageName);
        ((ImageView) view.findViewById(R.id.app_icon)).setImageDrawable(icon);
        ((TextView) view.findViewById(R.id.app_name)).setText(app.label);
        return view;
    }
}
