/*
 * Lets the user edit a notification template: a string of one-letter codes, each followed by a
 * bracketed argument, such as "V(300)D(200)T(hi)". parseTemplate turns the template string from
 * the launching intent into the static elements list, which the DynamicRecyclingView shows.
 * Adding, removing or drag-reordering elements calls updateTemplateString, which re-encodes the
 * list through buildTemplateString, and then updateListView, which rebinds the view; that order
 * keeps the string and the list in step. All state is held in static fields, so it can be reached
 * without the activity instance. The check action sends the current template to MainService as a
 * test alarm, and the clear action empties both the list and the string.
 */
package evmero.mibandmaster.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.view.DynamicRecyclingView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.util.ArrayList;

import unnamed.AlarmEntry;
import unnamed.AlarmType;
import unnamed.AppUtils;
import unnamed.Constants;
import unnamed.NotificationElement;
import unnamed.NotificationElementAdapter;

public class NotificationTemplateActivity extends AppCompatActivity
{
    /**
     * Set to the application context in onCreate. updateListView returns early while it is null,
     * and addElement uses it to start the edit screen, which is why that intent carries
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static Context mContext;

    /**
     * The encoded string. It is read from the intent, rewritten by updateTemplateString after each
     * edit, set to "" by the clear action, and passed to the test alarm.
     */
    public static String template;
    /**
     * Compared against the MODE_* values to choose which add buttons appear and which sample text
     * the test uses; it is -1 when the intent has no "type" extra.
     */
    public static int notificationType;
    /**
     * onCreate overwrites this with getStringExtra, which gives null when the extra is absent; the
     * value is only passed on to the test alarm.
     */
    public static String packageName = "";
    /**
     * Only read here, as arguments to the test AlarmEntry; as static ints they are 0 until
     * assigned.
     */
    public static int textTranslit;
    public static int upperCase;

    /**
     * Points at the most recently created instance of this activity.
     */
    public static NotificationTemplateActivity instance;
    /**
     * Not assigned in this class; onDestroy runs it only when it is non-null.
     */
    public static Runnable onCloseCallback;
    public static DynamicRecyclingView listView;

    /**
     * Ordered elements of the template; an index into this list is the "position" handed to the
     * edit screen.
     */
    public static ArrayList<NotificationElement> elements;

    /**
     * Element type codes stored in NotificationElement.type. Their letters in the string are I, V,
     * D, T or C, G or H, E or R, N, M, J and B; there is no code 9.
     */
    public static int TYPE_ICON = 0;
    public static int TYPE_VIBRATION = 1;
    public static int TYPE_DELAY = 2;
    public static int TYPE_TEXT = 3;
    public static int TYPE_NUMBER = 4;
    public static int TYPE_RESOURCE = 5;
    public static int TYPE_NEXT = 6;
    public static int TYPE_MUTE = 7;
    public static int TYPE_COLOR = 8;
    public static int TYPE_BLANK = 10;

    /**
     * Values of notificationType that the button setup and the test alarm compare against.
     */
    public static int MODE_NONE = 0;
    public static int MODE_SINGLE = 1;
    public static int MODE_DOUBLE = 2;
    public static int MODE_TRIPLE = 3;

    /**
     * Appends one token per element in list order and returns "" for an empty list; an element
     * whose type matches none of the codes, such as -1, adds nothing. Example: a vibration of 300
     * followed by the text "a(b)" gives "V(300)T(a\(b\))".
     */
    public static String buildTemplateString(ArrayList<NotificationElement> list)
    {
        String template = "";
        for(int n = 0; n < list.size(); n++)
        {
            NotificationElement data = list.get(n);
            if(data.type == TYPE_ICON)
                template += "I(" + data.icon + ")";
            else if(data.type == TYPE_VIBRATION)
                template += "V(" + data.vibration + ")";
            else if(data.type == TYPE_DELAY)
                template += "D(" + data.delay + ")";
            else if(data.type == TYPE_TEXT)
            {
                String text = data.text;
                // Backslashes are escaped first; if this ran after the bracket escapes, the
                // backslashes those add would be doubled as well. Example: x\y( becomes x\\y\(
                // once all three replacements have run.
                text = text.replace("\\", "\\\\");
                text = text.replace("(", "\\(");
                text = text.replace(")", "\\)");

                // Variant 1 selects the alternate letter and any other variant selects the plain
                // one, so after a round trip through parseTemplate every non-1 variant comes back
                // as 0. The number and resource branches below follow the same rule.
                if(data.variant == 1)
                    template += "C(" + text + ")";
                else
                    template += "T(" + text + ")";
            }
            else if(data.type == TYPE_NUMBER)
            {
                if(data.variant == 1)
                    template += "H(" + data.value + ")";
                else
                    template += "G(" + data.value + ")";
            }
            else if(data.type == TYPE_RESOURCE)
            {
                if(data.variant == 1)
                    template += "R(" + data.value + ")";
                else
                    template += "E(" + data.value + ")";
            }
            else if(data.type == TYPE_NEXT)
            {
                // The empty brackets are still written because parseTemplate requires "(" and ")"
                // after every letter; it discards the argument for N, M and B.
                template += "N()";
            }
            else if(data.type == TYPE_MUTE)
            {
                template += "M()";
            }
            else if(data.type == TYPE_COLOR)
            {
                // The color is written as a decimal int; Integer.valueOf in the parser reads it
                // back whatever its sign, because it accepts a leading minus.
                template += "J(" + data.color + ")";
            }
            else if(data.type == TYPE_BLANK)
            {
                template += "B()";
            }
        }
        return template;
    }

    /**
     * Reads one token at a time. On the first unknown letter, missing bracket or bad number it
     * stops and returns only the elements completed so far; for example "V(300)X(1)" yields just
     * the vibration element. An empty string yields an empty list.
     */
    public static ArrayList<NotificationElement> parseTemplate(String template)
    {
        ArrayList<NotificationElement> list = new ArrayList<>();

        int n = 0;
        while(n < template.length())
        {
            // Each element starts with default fields and type -1 until its letter is matched;
            // fields that the token does not set keep their defaults, so a T token leaves icon,
            // delay and the rest at their defaults.
            NotificationElement data = new NotificationElement(-1, Constants.DEFAULT_ICON, Constants.DEFAULT_VIBRATION, Constants.DEFAULT_DELAY, Constants.DEFAULT_TEXT, Constants.defaultVariant, Constants.defaultValue, Constants.DEFAULT_COLOR);

            // The type is always exactly one character, and the next character must be "(".
            String type = template.substring(n, n + 1);
            n++;
            if(type.equals("I"))
            {
                data.type = TYPE_ICON;
            }
            else if(type.equals("V"))
            {
                data.type = TYPE_VIBRATION;
            }
            else if(type.equals("D"))
            {
                data.type = TYPE_DELAY;
            }
            else if(type.equals("T"))
            {
                data.type = TYPE_TEXT;
                data.variant = 0;
            }
            else if(type.equals("C"))
            {
                data.type = TYPE_TEXT;
                data.variant = 1;
            }
            else if(type.equals("H"))
            {
                data.type = TYPE_NUMBER;
                data.variant = 1;
            }
            else if(type.equals("G"))
            {
                data.type = TYPE_NUMBER;
                data.variant = 0;
            }
            else if(type.equals("R"))
            {
                data.type = TYPE_RESOURCE;
                data.variant = 1;
            }
            else if(type.equals("E"))
            {
                data.type = TYPE_RESOURCE;
                data.variant = 0;
            }
            else if(type.equals("N"))
            {
                data.type = TYPE_NEXT;
            }
            else if(type.equals("M"))
            {
                data.type = TYPE_MUTE;
            }
            else if(type.equals("J"))
            {
                data.type = TYPE_COLOR;
            }
            else if(type.equals("B"))
            {
                data.type = TYPE_BLANK;
            }
            else
            {
                AppUtils.logDebug("Util.ParseNotificationTemplate error! unknown type = " + type);
                return list;
            }

            String openBracket = template.substring(n, n + 1);
            n++;
            if(!openBracket.equals("("))
            {
                AppUtils.logDebug("Util.ParseNotificationTemplate error! start bracket not found!");
                return list;
            }

            // Collects the argument up to the first unescaped ")". A backslash makes the following
            // character literal, which undoes the escaping in buildTemplateString; for example
            // T(a\)b) gives the text a)b.
            String str = "";
            boolean endBracketFound = false;
            while(n < template.length())
            {
                String symbol = template.substring(n, n + 1);
                n++;

                // The ")" test comes before the backslash test, and an escaped character is
                // appended without being tested, so \) never ends the argument.
                if(symbol.equals(")"))
                {
                    endBracketFound = true;
                    break;
                }

                if(symbol.equals("\\"))
                {
                    symbol = template.substring(n, n + 1);
                    n++;
                }

                str += symbol;
            }

            // a value that fails to parse is reported like a missing end bracket
            if(endBracketFound)
            {
                // Numeric types go through Integer.valueOf, which throws on an empty argument, so
                // "V()" fails. Text accepts any string, including "". For N, M and B the collected
                // argument is dropped.
                if(data.type == TYPE_ICON)
                {
                    try
                    {
                        data.icon = Integer.valueOf(str);
                    }
                    catch(NumberFormatException e)
                    {
                        AppUtils.logDebug("Util.ParseNotificationTemplate icon NumberFormatException: " + e.toString());
                        endBracketFound = false;
                    }
                }
                else if(data.type == TYPE_VIBRATION)
                {
                    try
                    {
                        data.vibration = Integer.valueOf(str);
                    }
                    catch(NumberFormatException e)
                    {
                        AppUtils.logDebug("Util.ParseNotificationTemplate vibration NumberFormatException: " + e.toString());
                        endBracketFound = false;
                    }
                }
                else if(data.type == TYPE_DELAY)
                {
                    try
                    {
                        data.delay = Integer.valueOf(str);
                    }
                    catch(NumberFormatException e)
                    {
                        AppUtils.logDebug("Util.ParseNotificationTemplate delay NumberFormatException: " + e.toString());
                        endBracketFound = false;
                    }
                }
                else if(data.type == TYPE_TEXT)
                {
                    data.text = str;
                }
                else if(data.type == TYPE_NUMBER || data.type == TYPE_RESOURCE)
                {
                    try
                    {
                        data.value = Integer.valueOf(str);
                    }
                    catch(NumberFormatException e)
                    {
                        AppUtils.logDebug("Util.ParseNotificationTemplate delay NumberFormatException: " + e.toString());
                        endBracketFound = false;
                    }
                }
                else if(data.type == TYPE_COLOR)
                {
                    try
                    {
                        data.color = Integer.valueOf(str);
                    }
                    catch(NumberFormatException e)
                    {
                        AppUtils.logDebug("Util.ParseNotificationTemplate color NumberFormatException: " + e.toString());
                        endBracketFound = false;
                    }
                }
            }

            // On any failure the half-built element is not added, and parsing ends here.
            if(!endBracketFound)
            {
                AppUtils.logDebug("Util.ParseNotificationTemplate error! end bracket not found!");
                return list;
            }

            list.add(data);
        }

        return list;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Runs the stored close callback, if one was set, once the activity is destroyed.
        if(onCloseCallback != null)
            onCloseCallback.run();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme is chosen before super.onCreate and setContentView, so it applies when the
        // layout is inflated.
        if(MainActivity.lightTheme)
            setTheme(R.style.AppThemeLight_Transparent);
        else
            setTheme(R.style.AppThemeDark_Transparent);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_template_activity);

        // Both fields are replaced on every creation, so the static helpers always act on the
        // newest instance's context and state.
        mContext = getApplicationContext();
        instance = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.template_settings));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            toolbar.setTitleTextColor(Color.WHITE);

            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });
        }

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        // Reads the "template", "type" (default -1) and "package_name" extras.
        Intent i = getIntent();
        if(i != null)
        {
            template = i.getStringExtra("template");
            notificationType = i.getIntExtra("type", -1);
            packageName = i.getStringExtra("package_name");
        }

        // elements is rebuilt from the template on each creation, which drops any list left from
        // an earlier instance.
        elements = parseTemplate(template);

        listView = (DynamicRecyclingView)findViewById(R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setLongClickable(true);
        // Runs after a drag reorder: the string is re-encoded in the new order, then the list is
        // rebound.
        listView.setOnEndSwapRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                updateTemplateString();
                updateListView();
            }
        });
        updateListView();

        final FloatingActionsMenu actionsMenu = (FloatingActionsMenu) findViewById(R.id.multiple_actions);

        FloatingActionButton actionA = (FloatingActionButton) findViewById(R.id.action_a);
        // On an LED band the icon button is hidden and buttons D, E and F add NEXT, MUTE and (only
        // if LED color is supported) COLOR. Otherwise D adds TEXT, E adds NUMBER unless the mode
        // is MODE_NONE, and F adds RESOURCE or BLANK depending on icon support and the mode.
        if(MainService.bandManager.isLedBand())
        {
            actionA.setVisibility(View.GONE);
        }
        else
        {
            actionA.setTitle(getResources().getString(R.string.notification_element0));
            actionA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addElement(TYPE_ICON);
                    actionsMenu.collapse();
                }
            });
        }

        FloatingActionButton actionB = (FloatingActionButton) findViewById(R.id.action_b);
        actionB.setTitle(getResources().getString(R.string.notification_element1));
        actionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addElement(TYPE_VIBRATION);
                actionsMenu.collapse();
            }
        });

        FloatingActionButton actionC = (FloatingActionButton) findViewById(R.id.action_c);
        actionC.setTitle(getResources().getString(R.string.notification_element2));
        actionC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addElement(TYPE_DELAY);
                actionsMenu.collapse();
            }
        });

        FloatingActionButton actionD = (FloatingActionButton) findViewById(R.id.action_d);
        if(MainService.bandManager.isLedBand())
        {
            actionD.setTitle(getResources().getString(R.string.notification_element6));
            actionD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addElement(TYPE_NEXT);
                    actionsMenu.collapse();
                }
            });
        }
        else
        {
            actionD.setTitle(getResources().getString(R.string.notification_element3));
            actionD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addElement(TYPE_TEXT);
                    actionsMenu.collapse();
                }
            });
        }

        FloatingActionButton actionE = (FloatingActionButton) findViewById(R.id.action_e);
        if(MainService.bandManager.isLedBand())
        {
            actionE.setTitle(getResources().getString(R.string.notification_element7));
            actionE.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addElement(TYPE_MUTE);
                    actionsMenu.collapse();
                }
            });
        }
        else
        {
            // For a notificationType outside 0 to 3, such as -1, no title is set here but the
            // button is still shown and still adds a number element.
            if(notificationType == MODE_NONE)
                actionE.setVisibility(View.GONE);
            else
            {
                if(notificationType == MODE_SINGLE)
                    actionE.setTitle(getResources().getString(R.string.notification_element4a));
                else if(notificationType == MODE_DOUBLE || notificationType == MODE_TRIPLE)
                    actionE.setTitle(getResources().getString(R.string.notification_element4b));

                actionE.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addElement(TYPE_NUMBER);
                        actionsMenu.collapse();
                    }
                });
            }
        }

        FloatingActionButton actionF = (FloatingActionButton) findViewById(R.id.action_f);
        if(MainService.bandManager.isLedBand())
        {
            if(MainService.bandManager.supportsLedColor())
            {
                actionF.setTitle(getResources().getString(R.string.notification_element8));
                actionF.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addElement(TYPE_COLOR);
                        actionsMenu.collapse();
                    }
                });
            }
            else
            {
                actionF.setVisibility(View.GONE);
            }
        }
        else
        {
            if(MainService.bandManager.supportsIcons())
            {
                // With icon support, the resource button is shown only for MODE_SINGLE and
                // MODE_TRIPLE.
                if(notificationType == MODE_NONE || notificationType == MODE_DOUBLE)
                    actionF.setVisibility(View.GONE);
                else
                {
                    if(notificationType == MODE_SINGLE)
                        actionF.setTitle(getResources().getString(R.string.notification_element5a));
                    else if(notificationType == MODE_TRIPLE)
                        actionF.setTitle(getResources().getString(R.string.notification_element5b));

                    actionF.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addElement(TYPE_RESOURCE);
                            actionsMenu.collapse();
                        }
                    });
                }
            }
            else
            {
                // Without icon support, the icon and number buttons are hidden even when the
                // branches above made them visible, and F adds a blank element instead.
                actionA.setVisibility(View.GONE);
                actionE.setVisibility(View.GONE);

                if(notificationType == MODE_NONE)
                    actionF.setVisibility(View.GONE);
                else
                {
                    if(notificationType == MODE_SINGLE)
                        actionF.setTitle(getResources().getString(R.string.notification_element4c));
                    else if(notificationType == MODE_DOUBLE)
                        actionF.setTitle(getResources().getString(R.string.notification_element4b));
                    else if(notificationType == MODE_TRIPLE)
                        actionF.setTitle(getResources().getString(R.string.notification_element5c));

                    actionF.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addElement(TYPE_BLANK);
                            actionsMenu.collapse();
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.toolbar_menu_check_clear, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.toolbar_action_check:
            {
                // When the band is not connected the tap does nothing, but returning true still
                // marks the item as handled.
                if(!MainService.bandManager.isConnected())
                    return true;

                // Adding and processing the test alarm run on a new thread instead of the UI
                // thread.
                Thread thread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The sample subject and message depend on the mode: MODE_SINGLE uses
                        // "header" and "content", MODE_DOUBLE keeps the sample subject with an
                        // empty message, and every other mode uses both sample strings.
                        String subject = "Alex Sample";
                        if(notificationType == MODE_SINGLE)
                            subject = "header";

                        String message = "Hello!";
                        if(notificationType == MODE_SINGLE)
                            message = "content";
                        if(notificationType == MODE_DOUBLE)
                            message = "";

                        // The alarm carries the current static template, packageName, textTranslit
                        // and upperCase, so it reflects the list as last encoded; every other
                        // argument is a constant or a default.
                        AlarmEntry alarm = new AlarmEntry(AlarmType.TEST, null, Constants.DEFAULT_USE_CUSTOM_ICON, Constants.DEFAULT_ICON, Constants.DEFAULT_ICON2, Constants.DEFAULT_ICON_SWAP_DELAY, Constants.DEFAULT_VIBRATION_TIME, Constants.DEFAULT_VIBRATION_DELAY, Constants.DEFAULT_VIBRATION_COUNT, Constants.DEFAULT_COLOR,
                                Constants.DEFAULT_USER_TEXT, 0, Constants.DEFAULT_TEXT_PIECES, template, 6, Constants.DEFAULT_NOTIFICATION_DELAY, 1, 0, packageName,
                                subject, message, Constants.DEFAULT_SCREEN_ON, Constants.DEFAULT_SILENT_MODE, Constants.DEFAULT_VIBRATE_MODE, Constants.DEFAULT_NORMAL_MODE, textTranslit, upperCase, "");
                        MainService.alarm.add(alarm);
                        MainService.alarm.process();
                    }
                });
                thread.start();
            }
            break;

            case R.id.toolbar_action_clear:
            {
                // Sets template to "" directly, which is the same result buildTemplateString gives
                // for an empty list.
                elements.clear();
                template = "";
                updateListView();
            }
            break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Appends an element with default fields. NEXT and MUTE take no argument, so they are encoded
     * and shown at once. Any other type opens NotificationElementEditActivity on the new last
     * index, and the template string is not rebuilt here for those types.
     */
    public void addElement(int type)
    {
        elements.add(new NotificationElement(type, Constants.DEFAULT_ICON, Constants.DEFAULT_VIBRATION, Constants.DEFAULT_DELAY, Constants.DEFAULT_TEXT, Constants.defaultVariant, Constants.defaultValue, Constants.DEFAULT_COLOR));

        if(type == TYPE_NEXT || type == TYPE_MUTE)
        {
            updateTemplateString();
            updateListView();
        }
        else
        {
            Intent intent = new Intent(mContext, NotificationElementEditActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("position", elements.size() - 1);
            // Required because the activity is started from the application context rather than
            // from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /** Removes the element whose list id (its hashCode, see NotificationElementAdapter) is id. */
    public void removeItem(long id)
    {
        // Compares each element's hashCode with id and removes only the first match. If nothing
        // matches, the list is left as it was, but it is still re-encoded and rebound.
        for(int n = 0; n < elements.size(); n++)
        {
            if(elements.get(n).hashCode() == id)
            {
                elements.remove(n);
                break;
            }
        }
        updateTemplateString();
        updateListView();
    }

    /**
     * Static, so other classes can re-encode the shared list without holding the activity.
     */
    public static void updateTemplateString()
    {
        NotificationTemplateActivity.template = NotificationTemplateActivity.buildTemplateString(NotificationTemplateActivity.elements);
    }

    public static void updateListView()
    {
        // mContext is null until the first onCreate, and the adapter cannot be built without it.
        if(mContext == null)
        {
            AppUtils.logDebug("NotificationTemplateActivity.UpdateListView mContext == null");
            return;
        }

        // The view gets the list through setArray and is given a new adapter on every call,
        // instead of having an existing adapter notified.
        listView.setArray(elements);
        NotificationElementAdapter adapter = new NotificationElementAdapter(mContext, elements);
        listView.setAdapter(adapter);
    }
}
