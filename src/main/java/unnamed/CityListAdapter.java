/*
 * Adapts a list of city entries to weather city rows, each showing the city's name, with its
 * region appended when present, and its description. The constructor picks an inflater themed
 * light or dark by MainActivity.lightTheme, preferring MainActivity's action bar context, and
 * getView reuses recycled rows.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.R;

import java.util.ArrayList;

public class CityListAdapter extends BaseAdapter {
    public ArrayList<CityItem> cities;
    public Context context;
    public LayoutInflater inflater;

    public CityListAdapter(Context context, ArrayList<CityItem> cities) {
        this.context = context;
        this.cities = cities;
        ActionBar actionBar = MainActivity.actionBar;
        if (actionBar != null) {
            Context themedContext = actionBar.getThemedContext();
            if (themedContext != null) {
                // setTheme acts on the action bar's own themed context, so the theme change stays
                // on that shared context.
                if (MainActivity.lightTheme) {
                    themedContext.setTheme(R.style.AppThemeLight_Transparent);
                } else {
                    themedContext.setTheme(R.style.AppThemeDark_Transparent);
                }
                this.inflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }
        // Without MainActivity's action bar (the screen closed), the passed context inflates the rows, in the same theme.
        if (this.inflater == null) this.inflater = LayoutInflater.from(new android.view.ContextThemeWrapper(context,
                MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent));
    }

    @Override
    public int getCount() {
        return this.cities.size();
    }

    @Override
    public Object getItem(int i) {
        return this.cities.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The ID is just the position, so an entry's ID changes when it moves.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused as it is; a row is inflated only when none is passed in.
        if (view == null && this.inflater != null) {
            view = this.inflater.inflate(R.layout.weather_city_item, viewGroup, false);
        }
        CityItem cityItem = (CityItem) getItem(i);
        // An entry with a null name or description is skipped, so a recycled row keeps the text of
        // the city it showed before.
        if (view != null && cityItem != null && cityItem.name != null && cityItem.description != null) {
            String str = cityItem.name;
            // For example, name "Lyon" and region "Rhone" give "Lyon, Rhone"; a null region shows
            // the name alone.
            if (cityItem.region != null) {
                str = cityItem.name + ", " + cityItem.region;
            }
            ((TextView) view.findViewById(R.id.name)).setText(str);
            ((TextView) view.findViewById(R.id.description)).setText(cityItem.description);
        }
        return view;
    }
}
