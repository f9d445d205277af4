/*
 * Draws one row per rule of a Rules source: icon, name, an enabled switch and a lower alpha when
 * the rule belongs to another band. The adapter holds no data of its own. Every value is read from
 * Rules when a row is bound, and a switch toggle goes straight back through Rules.setEnabled.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import evmero.mibandmaster.R;

/**
 * Rows of the app, call and SMS notification lists: icon, name and an enabled switch; rules of
 * another band version are greyed.
 */
public class NotificationRuleAdapter extends BaseAdapter {
    /** What one list shows of its rules. */
    public interface Rules {
        /**
         * Indexes from 0 to count() minus 1 are the positions passed to the other methods.
         */
        int count();
        Drawable icon(int i);
        String name(int i);
        boolean enabled(int i);
        boolean currentBand(int i);
        void setEnabled(int i, boolean enabled);
    }

    public Context context;
    public Rules rules;

    public NotificationRuleAdapter(Context context, Rules rules) {
        this.context = context;
        this.rules = rules;
    }

    @Override
    public int getCount() {
        return rules.count();
    }

    @Override
    public Object getItem(int i) {
        return rules.name(i);
    }

    @Override
    public long getItemId(int i) {
        // The item id is the position, so ids change when rules are added or removed.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.notification_rule_item, parent, false);
        }
        ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(rules.icon(i));
        ((TextView) view.findViewById(R.id.label)).setText(rules.name(i));
        SwitchCompat enabled = view.findViewById(R.id.enabled_switch);
        // The old listener is cleared first. Otherwise setChecked on a recycled row would fire it
        // and call setEnabled for the index the row showed before.
        enabled.setOnCheckedChangeListener(null);
        enabled.setChecked(rules.enabled(i));
        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                rules.setEnabled(i, checked);
            }
        });
        // A rule with currentBand false is drawn at 0.4 alpha and stays usable.
        view.setAlpha(rules.currentBand(i) ? 1f : 0.4f);
        return view;
    }
}
