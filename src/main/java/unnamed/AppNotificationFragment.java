package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.R;

/**
 * The list of app notification rules (AppNotificationDb); a row opens AppNotificationEditActivity.
 */
public class AppNotificationFragment extends Fragment {
    public static AppNotificationFragment instance;
    public static ListView listView;

    public static void refresh() {
        // TODO(gap) issue 9: list the AppNotificationDb rows (app icon and name, or all_apps; enabled switch; rows of another band version greyed); a tap opens AppNotificationEditActivity with "id"
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_list_fragment, container, false);
        instance = this;

        if (!MainActivity.actionBar.isShowing())
            MainActivity.actionBar.show();
        MainActivity.actionBar.setTitle(getString(R.string.app_notifications));
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
        if (MainActivity.statusbarChangeColor)
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        listView = view.findViewById(R.id.list);
        refresh();

        Button addButton = view.findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TODO(gap) issue 9: open the app chooser, which starts AppNotificationEditActivity with "new_package"
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
    }
}
