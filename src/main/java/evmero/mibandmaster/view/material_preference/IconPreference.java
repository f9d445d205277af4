/*
 * Lets the user pick one icon from a grid of image views and stores the pick as a decimal string.
 * IconDialog reads the preference's selectedIcon when bound, highlights the matching view, and
 * each click writes the new choice straight into selectedIcon. On a confirmed close the value goes
 * through the change listener and is persisted; otherwise the value captured at bind time is put
 * back. The static iconMap is filled in createWithKey, so a dialog must be made through that
 * method before it is bound.
 */
package evmero.mibandmaster.view.material_preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

import java.util.Map;

import unnamed.AppIconUtils;
import java.util.HashMap;
import androidx.preference.PreferenceDialogFragmentCompat;

public class IconPreference extends DialogPreference {
    /**
     * Holds the current choice, which dialog clicks change before any confirmation; a cancelled
     * dialog restores it.
     */
    public int selectedIcon;

	public IconPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // The default is read as a string to match the decimal string that setValue and the dialog
        // persist.
        return a.getString(index);
    }

    @Override
    public void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {

    }

    /**
     * Sets the field and persists the decimal text, so 7 is stored as "7".
     */
    public void setValue(int value) {
        selectedIcon = value;
        persistString(String.valueOf(value));
    }

	public static class IconDialog extends PreferenceDialogFragmentCompat
			implements DialogPreference.TargetFragment {

		public View dialogView;
		private int initialIcon;
        /**
         * Maps each icon view's id to its icon value; it is static, so every dialog shares the map
         * last set by createWithKey.
         */
        public static HashMap<Integer, Integer> iconMap;
		// Tag key under which each icon view keeps its icon value
		public final int tagKey = -1412622186;

		/**
		 * The preference key goes under "key", the argument PreferenceDialogFragmentCompat reads
		 * to find its preference.
		 */
		public static IconDialog createWithKey(String preferenceKey) {
			iconMap = AppIconUtils.getIconMap();

			IconDialog dialog = new IconDialog();
			Bundle bundle = new Bundle(1);
			bundle.putString("key", preferenceKey);
			dialog.setArguments(bundle);
			return dialog;
		}


		@Override
		public Preference findPreference(CharSequence key) {
			// Returns the dialog's own preference for any key.
			return getPreference();
		}


		@Override
		public void onBindDialogView(View root) {
			super.onBindDialogView(root);

			dialogView = root;

			IconPreference iconPreference = (IconPreference) getPreference();
			// Snapshot used by onDialogClosed to undo clicks when the dialog is cancelled or the
			// change is vetoed.
			initialIcon = iconPreference.selectedIcon;

			TextView text = (TextView) root.findViewById(R.id.mb4or5_icons_warning);
			// The warning stays visible only for a Mi Band 4 or later; the null check lets layouts
			// without that view work.
			if (text != null && !MainService.bandManager.isMiBand4OrLater()) {
				text.setVisibility(View.GONE);
			}
			
			for (Map.Entry<Integer, Integer> entry : iconMap.entrySet()) {
				ImageView item = (ImageView) root.findViewById(entry.getKey());
				if (item != null) {
					// Comparing the Integer to the int field unboxes it, so the values are
					// compared numerically and not by identity.
					if (entry.getValue() == iconPreference.selectedIcon) {
						item.setBackgroundColor(MainActivity.colorLine);
					}
					// The icon value rides on the view as a tag so the click handler can read it
					// back without the map.
					item.setTag(tagKey, entry.getValue());
					item.setOnClickListener(iconClickListener);
					AppIconUtils.tintForTheme(item.getDrawable());
				}	
			}
		}

        @Override
		public void onDialogClosed(boolean positiveResult) {
			IconPreference iconPreference = (IconPreference) getPreference();
			if (positiveResult) {
				String value = String.valueOf(iconPreference.selectedIcon);
				// A listener that returns false falls through to the rollback below.
				if (iconPreference.callChangeListener(value)) {
					persistValue(iconPreference, value);
					return;
				}
			}
			// Reached on cancel or veto, leaving selectedIcon as it was when the dialog opened.
			iconPreference.selectedIcon = initialIcon;
		}

        public View.OnClickListener iconClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears every highlight first, so only the clicked view stays highlighted.
				if (dialogView != null) {
					for (Map.Entry<Integer, Integer> entry : iconMap.entrySet()) {
						ImageView item = (ImageView) dialogView.findViewById(entry.getKey());
						if (item != null) {
							item.setBackgroundColor(Color.TRANSPARENT);
						}
					}
				}
				
				view.setBackgroundColor(MainActivity.colorLine);
				
				IconPreference iconPreference = (IconPreference) getPreference();
				
				// Reads back the value stored under tagKey in onBindDialogView.
				iconPreference.selectedIcon = Integer.valueOf(view.getTag(tagKey).toString());
			}
		};

	}

    /**
     * Returns persistString's result; the dialog ignores it.
     */
    public static boolean persistValue(IconPreference preference, String value) {
	    return preference.persistString(value);
	}
}
