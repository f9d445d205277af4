/*
 * Shows each ProfileData's name in a spinner, using one layout for the closed spinner and another
 * for the drop-down list. Views are tagged with the mode they were inflated for, so a recycled
 * view from one mode is replaced instead of reused in the other.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evmero.mibandmaster.R;

import java.util.List;

public class SpinnerItemAdapter extends BaseAdapter
{
    public Context context;
    public List<ProfileData> items;

    public SpinnerItemAdapter(Context context, List<ProfileData> items)
    {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

    /**
     * Returns the name at position, or an empty string when position is outside the list, such as
     * -1.
     */
    public final String getItemText(int position)
    {
        String text = "";

        if(position >= 0 && position < items.size())
            text = items.get(position).name;

        return text;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // A recycled view is kept only if its tag says DROPDOWN; one from getView carries
        // NON_DROPDOWN and is replaced by a fresh inflation.
        if(convertView == null || !convertView.getTag().toString().equals("DROPDOWN"))
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.custom_spinner_dropdown_item, parent, false);
            convertView.setTag("DROPDOWN");
        }

        ((TextView)convertView.findViewById(R.id.spinner_item_text)).setText(getItemText(position));

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Same check for the closed-spinner layout, which only keeps views tagged NON_DROPDOWN.
        if(convertView == null || !convertView.getTag().toString().equals("NON_DROPDOWN"))
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.custom_spinner_toolbar, parent, false);
            convertView.setTag("NON_DROPDOWN");
        }

        ((TextView)convertView.findViewById(R.id.spinner_item_text)).setText(getItemText(position));

        return convertView;
    }
}
