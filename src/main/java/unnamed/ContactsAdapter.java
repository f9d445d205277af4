/*
 * Adapter for the contact chooser over the caller's list, which it keeps without copying, so later
 * changes to that list show on the next redraw. Each row shows the contact's name and, only when
 * one is set, its number.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evmero.mibandmaster.R;

import java.util.ArrayList;

/**
 * Rows of the contact chooser: the contact's name and number. Positions are the list indexes.
 */
public class ContactsAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<ContactItem> contacts;

    public ContactsAdapter(Context context, ArrayList<ContactItem> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int i) {
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused, and only a missing one is inflated.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.contact_list_item, viewGroup, false);
        }
        ContactItem contact = contacts.get(i);
        ((TextView) view.findViewById(R.id.contact_name)).setText(contact.name);
        TextView number = (TextView) view.findViewById(R.id.contact_number);
        number.setText(contact.number);
        // An empty number hides the field, as for the all_contacts and only_contacts entries;
        // number must not be null.
        number.setVisibility(contact.number.isEmpty() ? View.GONE : View.VISIBLE);
        return view;
    }
}
