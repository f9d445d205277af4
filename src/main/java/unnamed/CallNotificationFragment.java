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
import evmero.mibandmaster.call_notification.CallChooseContactActivity;

/**
 * The list of call notification rules (CallNotificationDb); a row opens CallNotificationEditActivity.
 */
public class CallNotificationFragment extends Fragment {
    public static Context appContext;
    public static ListView listView;

    public static void updateListView() {
        // TODO(gap) issue 9: list the CallNotificationDb rows (contact name, all_contacts or only_contacts; enabled switch); a tap opens CallNotificationEditActivity with "id"
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_list_fragment, container, false);
        appContext = getActivity().getApplicationContext();

        if (!MainActivity.actionBar.isShowing())
            MainActivity.actionBar.show();
        MainActivity.actionBar.setTitle(getString(R.string.call_notifications));
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
        if (MainActivity.statusbarChangeColor)
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        listView = view.findViewById(R.id.list);
        updateListView();

        Button addButton = view.findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(appContext, CallChooseContactActivity.class);
                startActivity(intent);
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
