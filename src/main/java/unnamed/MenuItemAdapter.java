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
        if (MainService.bandManager.usesStandardMenu()) {
            int f = screenItem.getType();
            if (!MainService.bandManager.usesTimerMenu()) {
                if (f == ScreenItem.StandardFeatures.HR.getCode()) {
                    string = this.context.getString(R.string.heartrate);
                } else if (f == ScreenItem.StandardFeatures.NOTIFICATION.getCode()) {
                    string = this.context.getString(R.string.notifications);
                } else if (f == ScreenItem.StandardFeatures.STATUS.getCode()) {
                    string = this.context.getString(R.string.status);
                } else if (f == ScreenItem.StandardFeatures.SPORT.getCode()) {
                    string = this.context.getString(R.string.activity);
                } else if (f == ScreenItem.StandardFeatures.WEATHER.getCode()) {
                    string = this.context.getString(R.string.weather);
                } else if (f == ScreenItem.StandardFeatures.SETTING.getCode()) {
                    string = this.context.getString(R.string.more);
                } else if (f == ScreenItem.StandardFeatures.TIMER.getCode()) {
                    string = this.context.getString(R.string.timer);
                } else {
                    string = "--";
                }
            } else if (f == ScreenItem.TimerFeatures.HR.getCode()) {
                string = this.context.getString(R.string.heartrate);
            } else if (f == ScreenItem.TimerFeatures.NOTIFICATION.getCode()) {
                string = this.context.getString(R.string.notifications);
            } else if (f == ScreenItem.TimerFeatures.STATUS.getCode()) {
                string = this.context.getString(R.string.status);
            } else if (f == ScreenItem.TimerFeatures.SPORT.getCode()) {
                string = this.context.getString(R.string.activity);
            } else if (f == ScreenItem.TimerFeatures.WEATHER.getCode()) {
                string = this.context.getString(R.string.weather);
            } else if (f == ScreenItem.TimerFeatures.SETTING.getCode()) {
                string = this.context.getString(R.string.more);
            } else if (f == ScreenItem.TimerFeatures.NFC.getCode()) {
                string = "NFC";
            } else if (f == ScreenItem.TimerFeatures.TIMER.getCode()) {
                string = this.context.getString(R.string.timer);
            } else {
                string = "--";
            }
        } else if (MainService.bandManager.usesBasicMenu()) {
            int f2 = screenItem.getType();
            if (!MainService.bandManager.usesMiniMenu()) {
                if (f2 == ScreenItem.BasicFeatures.HR.getCode()) {
                    string = this.context.getString(R.string.heartrate);
                } else if (f2 == ScreenItem.BasicFeatures.NOTIFICATION.getCode()) {
                    string = this.context.getString(R.string.notifications);
                } else if (f2 == ScreenItem.BasicFeatures.STATUS.getCode()) {
                    string = this.context.getString(R.string.status);
                } else if (f2 == ScreenItem.BasicFeatures.SPORT.getCode()) {
                    string = this.context.getString(R.string.activity);
                } else if (f2 == ScreenItem.BasicFeatures.WEATHER.getCode()) {
                    string = this.context.getString(R.string.weather);
                } else if (f2 == ScreenItem.BasicFeatures.SETTING.getCode()) {
                    string = this.context.getString(R.string.more);
                } else {
                    string = "--";
                }
            } else if (f2 == ScreenItem.MiniFeatures.HR.getCode()) {
                string = this.context.getString(R.string.heartrate);
            } else if (f2 == ScreenItem.MiniFeatures.NOTIFICATION.getCode()) {
                string = this.context.getString(R.string.notifications);
            } else if (f2 == ScreenItem.MiniFeatures.STATUS.getCode()) {
                string = this.context.getString(R.string.status);
            } else if (f2 == ScreenItem.MiniFeatures.SPORT.getCode()) {
                string = this.context.getString(R.string.activity);
            } else if (f2 == ScreenItem.MiniFeatures.WEATHER.getCode()) {
                string = this.context.getString(R.string.weather);
            } else if (f2 == ScreenItem.MiniFeatures.SETTING.getCode()) {
                string = this.context.getString(R.string.more);
            } else if (f2 == ScreenItem.MiniFeatures.NFC.getCode()) {
                string = "NFC";
            } else {
                string = "--";
            }
        } else if (!MainService.bandManager.usesProMenu()) {
            string = "--";
        } else {
            int f3 = screenItem.getType();
            if (!MainService.bandManager.usesExtendedMenu()) {
                if (f3 == ScreenItem.ProFeatures.HR.getCode()) {
                    string = this.context.getString(R.string.heartrate);
                } else if (f3 == ScreenItem.ProFeatures.NOTIFICATION.getCode()) {
                    string = this.context.getString(R.string.notifications);
                } else if (f3 == ScreenItem.ProFeatures.STATUS.getCode()) {
                    string = this.context.getString(R.string.status);
                } else if (f3 == ScreenItem.ProFeatures.SPORT.getCode()) {
                    string = this.context.getString(R.string.activity);
                } else if (f3 == ScreenItem.ProFeatures.WEATHER.getCode()) {
                    string = this.context.getString(R.string.weather);
                } else if (f3 == ScreenItem.ProFeatures.SETTING.getCode()) {
                    string = this.context.getString(R.string.more);
                } else if (f3 != ScreenItem.ProFeatures.PAI.getCode()) {
                    if (f3 == ScreenItem.ProFeatures.STRESS.getCode()) {
                        string = this.context.getString(R.string.stress);
                    } else if (f3 == ScreenItem.ProFeatures.EVENTS.getCode()) {
                        string = this.context.getString(R.string.events);
                    } else if (f3 == ScreenItem.ProFeatures.CARDS.getCode()) {
                        string = this.context.getString(R.string.cards);
                    } else {
                        string = "--";
                    }
                }
            } else if (f3 == ScreenItem.ExtendedFeatures.HR.getCode()) {
                string = this.context.getString(R.string.heartrate);
            } else if (f3 == ScreenItem.ExtendedFeatures.NOTIFICATION.getCode()) {
                string = this.context.getString(R.string.notifications);
            } else if (f3 == ScreenItem.ExtendedFeatures.STATUS.getCode()) {
                string = this.context.getString(R.string.status);
            } else if (f3 == ScreenItem.ExtendedFeatures.SPORT.getCode()) {
                string = this.context.getString(R.string.activity);
            } else if (f3 == ScreenItem.ExtendedFeatures.WEATHER.getCode()) {
                string = this.context.getString(R.string.weather);
            } else if (f3 == ScreenItem.ExtendedFeatures.SETTING.getCode()) {
                string = this.context.getString(R.string.more);
            } else if (f3 != ScreenItem.ExtendedFeatures.PAI.getCode()) {
                if (f3 == ScreenItem.ExtendedFeatures.STRESS.getCode()) {
                    string = this.context.getString(R.string.stress);
                } else if (f3 == ScreenItem.ExtendedFeatures.EVENTS.getCode()) {
                    string = this.context.getString(R.string.events);
                } else if (f3 == ScreenItem.ExtendedFeatures.CARDS.getCode()) {
                    string = this.context.getString(R.string.cards);
                } else if (f3 == ScreenItem.ExtendedFeatures.NFC.getCode()) {
                    string = "NFC";
                } else {
                    string = "--";
                }
            }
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
