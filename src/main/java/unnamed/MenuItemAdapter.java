/*
 * Backs a reorderable list of band screen entries. Each row shows the entry's label, chosen by
 * band family and NFC variant, and a switch that writes the entry's enabled state back into the
 * shared list. Touching a row asks the DynamicRecyclingView to start dragging that item's ID,
 * which getItemId derives from the item's hashCode. The inflater is fixed once in the constructor,
 * from MainActivity's themed action bar context or else from the given context. Labels come from
 * string resources, except the literals "NFC" and "PAI" and the placeholder "--".
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.DynamicRecyclingView;

import java.util.ArrayList;

public class MenuItemAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    /**
     * This is the list object the caller passed in, not a copy, so switch toggles and reordering
     * done elsewhere act on one shared list.
     */
    public ArrayList<ScreenItem> items;
    /**
     * Receives the startDrag calls made from row touches.
     */
    public DynamicRecyclingView recyclerView;

    /**
     * The inflater is set here for good; getView uses it without a null check.
     */
    public MenuItemAdapter(Context context, DynamicRecyclingView dynamicRecyclingView, ArrayList<ScreenItem> arrayList) {
        this.context = context;
        this.items = arrayList;
        this.recyclerView = dynamicRecyclingView;
        ActionBar actionBar = MainActivity.actionBar;
        if (actionBar != null) {
            Context themedContext = actionBar.getThemedContext();
            // setTheme is applied to the action bar's own themed context, not to a copy, so the
            // theme choice stays on that shared context after this constructor returns.
            if (themedContext != null) {
                if (MainActivity.lightTheme) {
                    themedContext.setTheme(R.style.AppThemeLight_Transparent);
                } else {
                    themedContext.setTheme(R.style.AppThemeDark_Transparent);
                }
                // The inflater is bound to the themed context, so rows use the light or dark
                // transparent theme that MainActivity.lightTheme picks.
                this.inflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }
        // Without the main screen's action bar the dialog's own context inflates the rows.
        if (this.inflater == null) this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // IDs come from the item's hashCode, so an ID follows the item rather than its position,
        // as long as the hashCode does not change; two items with equal hash codes share one ID.
        try {
            return this.items.get(i).hashCode();
        } catch (IndexOutOfBoundsException unused) {
            // An index past either end gives -1 instead of throwing, for example index 5 in a
            // five-item list or index -1.
            return -1L;
        }
    }

    @Override
    public boolean hasStableIds() {
        // Stable IDs hold only while each item's hashCode stays the same.
        return true;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Unlike getItemId, this lookup throws for an index outside the list.
        ScreenItem screenItem = (ScreenItem) getItem(i);
        // A new row is inflated on every call and the recycled view is ignored, so each row starts
        // with no text and no listeners left over from an earlier binding.
        View inflate = this.inflater.inflate(R.layout.miband_menu_item_sortable, viewGroup, false);
        String string = "";
        // The label set depends on which menu layout the connected band uses
        if (MainService.bandManager.isMiBand3Family()) {
            // The numeric type is compared with each enum constant's value in turn; the first
            // match wins, and a type that matches none shows "--".
            int type = screenItem.getType();
            if (!MainService.bandManager.isMiBand3Nfc()) {
                if (type == ScreenItem.StandardFeatures.HR.getValue()) {
                    string = this.context.getString(R.string.heartrate);
                } else if (type == ScreenItem.StandardFeatures.NOTIFICATION.getValue()) {
                    string = this.context.getString(R.string.notifications);
                } else if (type == ScreenItem.StandardFeatures.STATUS.getValue()) {
                    string = this.context.getString(R.string.status);
                } else if (type == ScreenItem.StandardFeatures.SPORT.getValue()) {
                    string = this.context.getString(R.string.activity);
                } else if (type == ScreenItem.StandardFeatures.WEATHER.getValue()) {
                    string = this.context.getString(R.string.weather);
                } else if (type == ScreenItem.StandardFeatures.SETTING.getValue()) {
                    string = this.context.getString(R.string.more);
                } else if (type == ScreenItem.StandardFeatures.TIMER.getValue()) {
                    string = this.context.getString(R.string.timer);
                } else {
                    // Any type value not matched by the StandardFeatures checks above ends here as
                    // the placeholder.
                    string = "--";
                }
            } else if (type == ScreenItem.TimerFeatures.HR.getValue()) {
                string = this.context.getString(R.string.heartrate);
            } else if (type == ScreenItem.TimerFeatures.NOTIFICATION.getValue()) {
                string = this.context.getString(R.string.notifications);
            } else if (type == ScreenItem.TimerFeatures.STATUS.getValue()) {
                string = this.context.getString(R.string.status);
            } else if (type == ScreenItem.TimerFeatures.SPORT.getValue()) {
                string = this.context.getString(R.string.activity);
            } else if (type == ScreenItem.TimerFeatures.WEATHER.getValue()) {
                string = this.context.getString(R.string.weather);
            } else if (type == ScreenItem.TimerFeatures.SETTING.getValue()) {
                string = this.context.getString(R.string.more);
            } else if (type == ScreenItem.TimerFeatures.NFC.getValue()) {
                // "NFC" is a literal rather than a string resource, so it is not translated.
                string = "NFC";
            } else if (type == ScreenItem.TimerFeatures.TIMER.getValue()) {
                string = this.context.getString(R.string.timer);
            } else {
                string = "--";
            }
        } else if (MainService.bandManager.isMiBand4Family()) {
            int type = screenItem.getType();
            if (!MainService.bandManager.isMiBand4Nfc()) {
                if (type == ScreenItem.BasicFeatures.HR.getValue()) {
                    string = this.context.getString(R.string.heartrate);
                } else if (type == ScreenItem.BasicFeatures.NOTIFICATION.getValue()) {
                    string = this.context.getString(R.string.notifications);
                } else if (type == ScreenItem.BasicFeatures.STATUS.getValue()) {
                    string = this.context.getString(R.string.status);
                } else if (type == ScreenItem.BasicFeatures.SPORT.getValue()) {
                    string = this.context.getString(R.string.activity);
                } else if (type == ScreenItem.BasicFeatures.WEATHER.getValue()) {
                    string = this.context.getString(R.string.weather);
                } else if (type == ScreenItem.BasicFeatures.SETTING.getValue()) {
                    string = this.context.getString(R.string.more);
                } else {
                    string = "--";
                }
            } else if (type == ScreenItem.MiniFeatures.HR.getValue()) {
                string = this.context.getString(R.string.heartrate);
            } else if (type == ScreenItem.MiniFeatures.NOTIFICATION.getValue()) {
                string = this.context.getString(R.string.notifications);
            } else if (type == ScreenItem.MiniFeatures.STATUS.getValue()) {
                string = this.context.getString(R.string.status);
            } else if (type == ScreenItem.MiniFeatures.SPORT.getValue()) {
                string = this.context.getString(R.string.activity);
            } else if (type == ScreenItem.MiniFeatures.WEATHER.getValue()) {
                string = this.context.getString(R.string.weather);
            } else if (type == ScreenItem.MiniFeatures.SETTING.getValue()) {
                string = this.context.getString(R.string.more);
            } else if (type == ScreenItem.MiniFeatures.NFC.getValue()) {
                string = "NFC";
            } else {
                string = "--";
            }
        } else if (!MainService.bandManager.isMiBand5OrLater()) {
            string = "--";
        } else {
            int type = screenItem.getType();
            // Band 5 or later: ProFeatures for the plain model, ExtendedFeatures for the NFC
            // model; both add PAI, stress, events and cards, and only ExtendedFeatures adds NFC.
            if (!MainService.bandManager.isMiBand5Nfc()) {
                if (type == ScreenItem.ProFeatures.HR.getValue()) {
                    string = this.context.getString(R.string.heartrate);
                } else if (type == ScreenItem.ProFeatures.NOTIFICATION.getValue()) {
                    string = this.context.getString(R.string.notifications);
                } else if (type == ScreenItem.ProFeatures.STATUS.getValue()) {
                    string = this.context.getString(R.string.status);
                } else if (type == ScreenItem.ProFeatures.SPORT.getValue()) {
                    string = this.context.getString(R.string.activity);
                } else if (type == ScreenItem.ProFeatures.WEATHER.getValue()) {
                    string = this.context.getString(R.string.weather);
                } else if (type == ScreenItem.ProFeatures.SETTING.getValue()) {
                    string = this.context.getString(R.string.more);
                } else if (type != ScreenItem.ProFeatures.PAI.getValue()) {
                    if (type == ScreenItem.ProFeatures.STRESS.getValue()) {
                        string = this.context.getString(R.string.stress);
                    } else if (type == ScreenItem.ProFeatures.EVENTS.getValue()) {
                        string = this.context.getString(R.string.events);
                    } else if (type == ScreenItem.ProFeatures.CARDS.getValue()) {
                        string = this.context.getString(R.string.cards);
                    } else {
                        string = "--";
                    }
                } else string = "PAI";
            } else if (type == ScreenItem.ExtendedFeatures.HR.getValue()) {
                string = this.context.getString(R.string.heartrate);
            } else if (type == ScreenItem.ExtendedFeatures.NOTIFICATION.getValue()) {
                string = this.context.getString(R.string.notifications);
            } else if (type == ScreenItem.ExtendedFeatures.STATUS.getValue()) {
                string = this.context.getString(R.string.status);
            } else if (type == ScreenItem.ExtendedFeatures.SPORT.getValue()) {
                string = this.context.getString(R.string.activity);
            } else if (type == ScreenItem.ExtendedFeatures.WEATHER.getValue()) {
                string = this.context.getString(R.string.weather);
            } else if (type == ScreenItem.ExtendedFeatures.SETTING.getValue()) {
                string = this.context.getString(R.string.more);
            } else if (type != ScreenItem.ExtendedFeatures.PAI.getValue()) {
                if (type == ScreenItem.ExtendedFeatures.STRESS.getValue()) {
                    string = this.context.getString(R.string.stress);
                } else if (type == ScreenItem.ExtendedFeatures.EVENTS.getValue()) {
                    string = this.context.getString(R.string.events);
                } else if (type == ScreenItem.ExtendedFeatures.CARDS.getValue()) {
                    string = this.context.getString(R.string.cards);
                } else if (type == ScreenItem.ExtendedFeatures.NFC.getValue()) {
                    string = "NFC";
                } else {
                    string = "--";
                }
            } else string = "PAI";
        }
        ((TextView) inflate.findViewById(R.id.name)).setText(string);
        // The switch shows the item's stored enabled flag.
        SwitchCompat switchCompat = (SwitchCompat) inflate.findViewById(R.id.enabled);
        // The listener is cleared first, so setChecked below cannot call a listener attached to
        // the switch at that moment and write the value just read back into the item.
        switchCompat.setOnCheckedChangeListener(null);
        switchCompat.setChecked(screenItem.isEnabled());
        // Toggling changes only the in-memory item; nothing here saves it or notifies the adapter.
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The item is looked up by the position captured when the row was built, so if the
                // list is reordered without rebuilding this row, the toggle lands on whatever item
                // now sits at that position.
                MenuItemAdapter.this.items.get(i).setEnabled(isChecked);
            }
        });
        inflate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view2, MotionEvent motionEvent) {
                // Every touch event on the row, down, move and up alike, calls startDrag with the
                // ID of the item at the captured position; that ID is -1 once the position falls
                // outside the list.
                MenuItemAdapter.this.recyclerView.startDrag(MenuItemAdapter.this.getItemId(i));
                // Returning false leaves the event unconsumed, so the row's own onTouchEvent still
                // runs after startDrag.
                return false;
            }
        });
        return inflate;
    }
}
