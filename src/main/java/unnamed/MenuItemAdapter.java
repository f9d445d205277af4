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
    public ArrayList<ScreenItem> items;
    public DynamicRecyclingView recyclerView;

    public MenuItemAdapter(Context context, DynamicRecyclingView dynamicRecyclingView, ArrayList<ScreenItem> arrayList) {
        this.context = context;
        this.items = arrayList;
        this.recyclerView = dynamicRecyclingView;
        ActionBar actionBar = MainActivity.actionBar;
        if (actionBar != null) {
            Context themedContext = actionBar.getThemedContext();
            if (themedContext != null) {
                if (MainActivity.lightTheme) {
                    themedContext.setTheme(R.style.AppThemeLight_Transparent);
                } else {
                    themedContext.setTheme(R.style.AppThemeDark_Transparent);
                }
                this.inflater = (LayoutInflater) themedContext.getSystemService("layout_inflater");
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
        try {
            return this.items.get(i).hashCode();
        } catch (IndexOutOfBoundsException unused) {
            return -1L;
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ScreenItem screenItem = (ScreenItem) getItem(i);
        View inflate = this.inflater.inflate(R.layout.miband_menu_item_sortable, viewGroup, false);
        String string = "";
        // The label set depends on which menu layout the connected band uses
        if (MainService.bandManager.isMiBand3Family()) {
            int f = screenItem.getType();
            if (!MainService.bandManager.isMiBand3Nfc()) {
                if (f == ScreenItem.StandardFeatures.HR.getValue()) {
                    string = this.context.getString(R.string.heartrate);
                } else if (f == ScreenItem.StandardFeatures.NOTIFICATION.getValue()) {
                    string = this.context.getString(R.string.notifications);
                } else if (f == ScreenItem.StandardFeatures.STATUS.getValue()) {
                    string = this.context.getString(R.string.status);
                } else if (f == ScreenItem.StandardFeatures.SPORT.getValue()) {
                    string = this.context.getString(R.string.activity);
                } else if (f == ScreenItem.StandardFeatures.WEATHER.getValue()) {
                    string = this.context.getString(R.string.weather);
                } else if (f == ScreenItem.StandardFeatures.SETTING.getValue()) {
                    string = this.context.getString(R.string.more);
                } else if (f == ScreenItem.StandardFeatures.TIMER.getValue()) {
                    string = this.context.getString(R.string.timer);
                } else {
                    string = "--";
                }
            } else if (f == ScreenItem.TimerFeatures.HR.getValue()) {
                string = this.context.getString(R.string.heartrate);
            } else if (f == ScreenItem.TimerFeatures.NOTIFICATION.getValue()) {
                string = this.context.getString(R.string.notifications);
            } else if (f == ScreenItem.TimerFeatures.STATUS.getValue()) {
                string = this.context.getString(R.string.status);
            } else if (f == ScreenItem.TimerFeatures.SPORT.getValue()) {
                string = this.context.getString(R.string.activity);
            } else if (f == ScreenItem.TimerFeatures.WEATHER.getValue()) {
                string = this.context.getString(R.string.weather);
            } else if (f == ScreenItem.TimerFeatures.SETTING.getValue()) {
                string = this.context.getString(R.string.more);
            } else if (f == ScreenItem.TimerFeatures.NFC.getValue()) {
                string = "NFC";
            } else if (f == ScreenItem.TimerFeatures.TIMER.getValue()) {
                string = this.context.getString(R.string.timer);
            } else {
                string = "--";
            }
        } else if (MainService.bandManager.isMiBand4Family()) {
            int f2 = screenItem.getType();
            if (!MainService.bandManager.isMiBand4Nfc()) {
                if (f2 == ScreenItem.BasicFeatures.HR.getValue()) {
                    string = this.context.getString(R.string.heartrate);
                } else if (f2 == ScreenItem.BasicFeatures.NOTIFICATION.getValue()) {
                    string = this.context.getString(R.string.notifications);
                } else if (f2 == ScreenItem.BasicFeatures.STATUS.getValue()) {
                    string = this.context.getString(R.string.status);
                } else if (f2 == ScreenItem.BasicFeatures.SPORT.getValue()) {
                    string = this.context.getString(R.string.activity);
                } else if (f2 == ScreenItem.BasicFeatures.WEATHER.getValue()) {
                    string = this.context.getString(R.string.weather);
                } else if (f2 == ScreenItem.BasicFeatures.SETTING.getValue()) {
                    string = this.context.getString(R.string.more);
                } else {
                    string = "--";
                }
            } else if (f2 == ScreenItem.MiniFeatures.HR.getValue()) {
                string = this.context.getString(R.string.heartrate);
            } else if (f2 == ScreenItem.MiniFeatures.NOTIFICATION.getValue()) {
                string = this.context.getString(R.string.notifications);
            } else if (f2 == ScreenItem.MiniFeatures.STATUS.getValue()) {
                string = this.context.getString(R.string.status);
            } else if (f2 == ScreenItem.MiniFeatures.SPORT.getValue()) {
                string = this.context.getString(R.string.activity);
            } else if (f2 == ScreenItem.MiniFeatures.WEATHER.getValue()) {
                string = this.context.getString(R.string.weather);
            } else if (f2 == ScreenItem.MiniFeatures.SETTING.getValue()) {
                string = this.context.getString(R.string.more);
            } else if (f2 == ScreenItem.MiniFeatures.NFC.getValue()) {
                string = "NFC";
            } else {
                string = "--";
            }
        } else if (!MainService.bandManager.isMiBand5OrLater()) {
            string = "--";
        } else {
            int f3 = screenItem.getType();
            if (!MainService.bandManager.isMiBand5Nfc()) {
                if (f3 == ScreenItem.ProFeatures.HR.getValue()) {
                    string = this.context.getString(R.string.heartrate);
                } else if (f3 == ScreenItem.ProFeatures.NOTIFICATION.getValue()) {
                    string = this.context.getString(R.string.notifications);
                } else if (f3 == ScreenItem.ProFeatures.STATUS.getValue()) {
                    string = this.context.getString(R.string.status);
                } else if (f3 == ScreenItem.ProFeatures.SPORT.getValue()) {
                    string = this.context.getString(R.string.activity);
                } else if (f3 == ScreenItem.ProFeatures.WEATHER.getValue()) {
                    string = this.context.getString(R.string.weather);
                } else if (f3 == ScreenItem.ProFeatures.SETTING.getValue()) {
                    string = this.context.getString(R.string.more);
                } else if (f3 != ScreenItem.ProFeatures.PAI.getValue()) {
                    if (f3 == ScreenItem.ProFeatures.STRESS.getValue()) {
                        string = this.context.getString(R.string.stress);
                    } else if (f3 == ScreenItem.ProFeatures.EVENTS.getValue()) {
                        string = this.context.getString(R.string.events);
                    } else if (f3 == ScreenItem.ProFeatures.CARDS.getValue()) {
                        string = this.context.getString(R.string.cards);
                    } else {
                        string = "--";
                    }
                } else string = "PAI";
            } else if (f3 == ScreenItem.ExtendedFeatures.HR.getValue()) {
                string = this.context.getString(R.string.heartrate);
            } else if (f3 == ScreenItem.ExtendedFeatures.NOTIFICATION.getValue()) {
                string = this.context.getString(R.string.notifications);
            } else if (f3 == ScreenItem.ExtendedFeatures.STATUS.getValue()) {
                string = this.context.getString(R.string.status);
            } else if (f3 == ScreenItem.ExtendedFeatures.SPORT.getValue()) {
                string = this.context.getString(R.string.activity);
            } else if (f3 == ScreenItem.ExtendedFeatures.WEATHER.getValue()) {
                string = this.context.getString(R.string.weather);
            } else if (f3 == ScreenItem.ExtendedFeatures.SETTING.getValue()) {
                string = this.context.getString(R.string.more);
            } else if (f3 != ScreenItem.ExtendedFeatures.PAI.getValue()) {
                if (f3 == ScreenItem.ExtendedFeatures.STRESS.getValue()) {
                    string = this.context.getString(R.string.stress);
                } else if (f3 == ScreenItem.ExtendedFeatures.EVENTS.getValue()) {
                    string = this.context.getString(R.string.events);
                } else if (f3 == ScreenItem.ExtendedFeatures.CARDS.getValue()) {
                    string = this.context.getString(R.string.cards);
                } else if (f3 == ScreenItem.ExtendedFeatures.NFC.getValue()) {
                    string = "NFC";
                } else {
                    string = "--";
                }
            } else string = "PAI";
        }
        ((TextView) inflate.findViewById(R.id.name)).setText(string);
        SwitchCompat switchCompat = (SwitchCompat) inflate.findViewById(R.id.enabled);
        switchCompat.setOnCheckedChangeListener(null);
        switchCompat.setChecked(screenItem.isEnabled());
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                MenuItemAdapter.this.items.get(i).setEnabled(z);
            }
        });
        inflate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view2, MotionEvent motionEvent) {
                MenuItemAdapter.this.recyclerView.startDrag(MenuItemAdapter.this.getItemId(i));
                return false;
            }
        });
        return inflate;
    }
}
