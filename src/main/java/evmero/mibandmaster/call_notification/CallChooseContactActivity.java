/*
 * Lets the user pick a contact for a call or SMS notification rule. When MainService has a context
 * and READ_CONTACTS is granted, it loads the device contacts. It then puts two entries in front,
 * keyed "all_contacts" and "only_contacts". Tapping a row starts the matching editor with the
 * row's key in the "new_contact" extra, then closes the chooser. The launching intent's "sms"
 * boolean extra chooses SmsNotificationEditActivity over CallNotificationEditActivity.
 */
package evmero.mibandmaster.call_notification;

import android.content.pm.PackageManager;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.sms_notification.SmsNotificationEditActivity;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.ContactItem;
import unnamed.ContactsAdapter;
import androidx.core.content.ContextCompat;

public class CallChooseContactActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate and used by the row click handler to start the editor.
     */
    public static Context appContext;
    /**
     * The same list backs the adapter, so a row position indexes it directly.
     */
    public ArrayList<ContactItem> contactItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The transparent theme is applied before super.onCreate so the inflated layout uses it.
        if (MainActivity.lightTheme)
            setTheme(R.style.AppThemeLight_Transparent);
        else
            setTheme(R.style.AppThemeDark_Transparent);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_choose_activity);

        appContext = getApplicationContext();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(appContext.getString(R.string.choose_contact));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            toolbar.setTitleTextColor(Color.WHITE);
            // The toolbar's up arrow acts like the back button.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        // Without the permission or a running service context, the list
        // is left without an adapter.
        if (MainService.appContext != null && ContextCompat.checkSelfPermission(MainService.appContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            contactItems = AppUtils.loadContacts(MainService.appContext);
            // Inserting at 0 and then 1 puts the two entries first and shifts every loaded contact
            // down two rows.
            contactItems.add(0, new ContactItem("all_contacts", getString(R.string.all_contacts), ""));
            contactItems.add(1, new ContactItem("only_contacts", getString(R.string.only_contacts), ""));

            ContactsAdapter adapter = new ContactsAdapter(this, contactItems);

            final ListView contactsList = findViewById(R.id.contacts_list);
            contactsList.setAdapter(adapter);
            contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 yields "all_contacts", position 1 yields "only_contacts", and
                    // position 2 yields the first device contact.
                    ContactItem contact = contactItems.get(position);

                    // The SMS list opens this chooser with "sms" for a new SMS rule.
                    Intent intent = new Intent(appContext, getIntent().getBooleanExtra("sms", false) ? SmsNotificationEditActivity.class : CallNotificationEditActivity.class);
                    intent.putExtra("new_contact", contact.key);
                    // The editor is started from the application context, which is not an
                    // Activity, and Android requires FLAG_ACTIVITY_NEW_TASK for that.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                    // Finishing removes the chooser from the back stack, so going back from the
                    // editor does not return here.
                    finish();
                }
            });
        }
    }
}
