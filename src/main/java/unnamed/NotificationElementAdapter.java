/*
 * Adapts a list of NotificationElement objects to list rows, each with an icon, a type label and
 * an optional value. The label and icon follow the element's type, and for some types the template
 * mode read from NotificationTemplateActivity's static state. A tap opens
 * NotificationElementEditActivity with the element's type and row position. A long press asks the
 * template activity to remove the element, passing the id from getItemId. Rows can only be
 * inflated if the constructor found MainActivity's action bar and its themed context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.R;
import evmero.mibandmaster.notification.NotificationElementEditActivity;
import evmero.mibandmaster.notification.NotificationTemplateActivity;

import java.util.ArrayList;

public class NotificationElementAdapter extends BaseAdapter {
    public Context context;
    /**
     * Set only in the constructor, and only when the action bar and its themed context both exist;
     * getView uses it with no null check.
     */
    public LayoutInflater inflater;
    /**
     * The caller's list itself, not a copy, so count, items and ids follow later changes to it.
     */
    public ArrayList<NotificationElement> items;

    public NotificationElementAdapter(Context context, ArrayList<NotificationElement> items) {
        this.context = context;
        this.items = items;

        ActionBar actionBar = MainActivity.actionBar;
        if (actionBar != null) {
            Context themedContext = actionBar.getThemedContext();
            if (themedContext != null) {
                // The theme is set on the action bar's themed context before the inflater is taken
                // from it, so inflated rows use the light or dark transparent style.
                if (MainActivity.lightTheme)
                    themedContext.setTheme(R.style.AppThemeLight_Transparent);
                else
                    themedContext.setTheme(R.style.AppThemeDark_Transparent);

                inflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from getItemId, which uses each element's hashCode rather than its position.
        return true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        try {
            // The element's hashCode becomes the id; a position outside the list, such as 5 in a
            // list of 3, gives -1 instead of throwing.
            return items.get(position).hashCode();
        } catch (IndexOutOfBoundsException exc) {
            return -1;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final NotificationElement element = (NotificationElement) getItem(position);
        // A new row is inflated on every call and the passed convertView is never reused, so each
        // row gets fresh listeners bound to this position and element.
        convertView = inflater.inflate(R.layout.notification_element, parent, false);

        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        TextView type = (TextView) convertView
                .findViewById(R.id.type);
        TextView value = (TextView) convertView
                .findViewById(R.id.value);

        //设置数据
        if (element.type == NotificationTemplateActivity.TYPE_ICON) {
            type.setText(context.getResources().getString(R.string.notification_element0));
            // Only this type loads an app icon from element.icon; every other branch sets a fixed
            // drawable.
            icon.setImageDrawable(AppIconUtils.loadIcon(context, element.icon));
            value.setVisibility(View.GONE);
        }

        else if (element.type == NotificationTemplateActivity.TYPE_VIBRATION) {
            type.setText(context.getResources().getString(R.string.notification_element1));
            icon.setImageResource(R.drawable.ic_vibration_white_36dp);
            // For example, vibration 200 shows as "200 " followed by the ms string.
            value.setText(String.valueOf(element.vibration) + " " + context.getString(R.string.ms));
        }

        else if (element.type == NotificationTemplateActivity.TYPE_DELAY) {
            type.setText(context.getResources().getString(R.string.notification_element2));
            icon.setImageResource(R.drawable.ic_access_time_white_36dp);
            value.setText(String.valueOf(element.delay) + " " + context.getString(R.string.ms));
        }

        else if (element.type == NotificationTemplateActivity.TYPE_TEXT) {
            type.setText(context.getResources().getString(R.string.notification_element3));
            icon.setImageResource(R.drawable.ic_text_format_white_36dp);
            value.setText(String.valueOf(element.text));
        }

        else if (element.type == NotificationTemplateActivity.TYPE_NUMBER) {
            // Single mode gets one label and any other mode gets the alternative; the mode is read
            // fresh on each getView call.
            if (NotificationTemplateActivity.notificationType == NotificationTemplateActivity.MODE_SINGLE)
                type.setText(context.getResources().getString(R.string.notification_element4a));
            else
                type.setText(context.getResources().getString(R.string.notification_element4b));
            icon.setImageResource(R.drawable.ic_text_format_white_36dp);
            value.setVisibility(View.GONE);
        }

        else if (element.type == NotificationTemplateActivity.TYPE_RESOURCE) {
            if (NotificationTemplateActivity.notificationType == NotificationTemplateActivity.MODE_SINGLE)
                type.setText(context.getResources().getString(R.string.notification_element5a));
            else
                type.setText(context.getResources().getString(R.string.notification_element5b));
            icon.setImageResource(R.drawable.ic_text_format_white_36dp);
            value.setVisibility(View.GONE);
        }

        else if (element.type == NotificationTemplateActivity.TYPE_NEXT) {
            type.setText(context.getResources().getString(R.string.notification_element6));
            icon.setImageResource(R.drawable.ic_highlight_white_36dp);
            value.setVisibility(View.GONE);
        }

        else if (element.type == NotificationTemplateActivity.TYPE_MUTE) {
            type.setText(context.getResources().getString(R.string.notification_element7));
            icon.setImageResource(R.drawable.ic_phone_white_36dp);
            value.setVisibility(View.GONE);
        }

        else if (element.type == NotificationTemplateActivity.TYPE_COLOR) {
            type.setText(context.getResources().getString(R.string.notification_element8));
            icon.setImageResource(R.drawable.ic_color_lens_white_36dp);
            value.setVisibility(View.GONE);
        }

        else if (element.type == NotificationTemplateActivity.TYPE_BLANK) {
            // This element has three labels: single mode, double mode, and every other mode.
            if (NotificationTemplateActivity.notificationType == NotificationTemplateActivity.MODE_SINGLE)
                type.setText(context.getResources().getString(R.string.notification_element4c));
            else if (NotificationTemplateActivity.notificationType == NotificationTemplateActivity.MODE_DOUBLE)
                type.setText(context.getResources().getString(R.string.notification_element4b));
            else
                type.setText(context.getResources().getString(R.string.notification_element5c));
            icon.setImageResource(R.drawable.ic_text_format_white_36dp);
            value.setVisibility(View.GONE);
        }

        // Runs after every branch, so the loaded app icon and the fixed drawables all pass through
        // tintForTheme.
        icon.setImageDrawable(AppIconUtils.tintForTheme(icon.getDrawable()));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started from the template activity's static context, with the
                // NEW_TASK flag added to the intent.
                Intent intent_edit = new Intent(NotificationTemplateActivity.mContext, NotificationElementEditActivity.class);
                intent_edit.putExtra("type", element.type);
                intent_edit.putExtra("position", position);
                intent_edit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                NotificationTemplateActivity.mContext.startActivity(intent_edit);
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Removal is by getItemId, the hashCode-based id, not by position; a position that
                // has since fallen outside the list sends -1.
                NotificationTemplateActivity.instance.removeItem(getItemId(position));
                // The long press is consumed: the row has just left the list, so the list's own
                // long-press handling (a context menu over the row's parent) must not run.
                return true;
            }
        });

        return convertView;
    }
}
