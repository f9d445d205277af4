/*
 * Lets the user pick one of a fixed set of color swatches in a dialog and stores the choice as a
 * decimal string. The static colorMap pairs each swatch view id with its color. When the dialog
 * binds, it tags each swatch with its color, highlights the one equal to the preference's value
 * and attaches the shared click listener. Clicks change only the pending selectedColor;
 * onDialogClosed copies it into the preference and storage when OK is pressed and the change
 * listener agrees. The map is built on first need by newInstance or onBindDialogView and is shared
 * by all dialogs.
 */
package evmero.mibandmaster.view.material_preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.R;

import java.util.Map;

import java.util.HashMap;
import androidx.preference.PreferenceDialogFragmentCompat;

public class ColorPreference extends DialogPreference {
    /**
     * Current color as an int; setValue and an accepted dialog update it.
     */
    public int value;

    public ColorPreference(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
    }

    /**
     * Static helper the dialog uses to store the string form of the color.
     */
    public static boolean persistValue(ColorPreference pref, String value) {
        return pref.persistString(value);
    }

    public void setValue(int value) {
        this.value = value;
        // Stores the decimal text, so 0xFF0000 is stored as "16711680"; no listener is asked.
        persistString(String.valueOf(value));
    }

    public Object onGetDefaultValue(TypedArray a,int index) {
        return a.getString(index);
    }
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {}

    public static class ColorDialog extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment {
        // view id of each swatch -> RGB color it stands for
        public static HashMap<Integer,Integer> colorMap;
        /**
         * Set in onBindDialogView so the click listener can find every swatch and clear its
         * highlight.
         */
        public View rootView;

        // view tag key under which each swatch keeps its color
        public final int colorTagKey = -1412622185;

        // swatch picked in this dialog; copied into the preference only when accepted
        private int selectedColor;

        /**
         * clears the highlight on every swatch, then marks the tapped one and copies its tag into
         * the pending selection; nothing is persisted until OK
         */
        public View.OnClickListener colorClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ColorDialog.this.rootView!=null) {
                    for (Map.Entry<Integer,Integer> curEntry : colorMap.entrySet()) {
                        ImageView imageView = (ImageView)ColorDialog.this.rootView.findViewById(curEntry.getKey());
                        if (imageView!=null) {
                            // removes the highlight
                            imageView.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                }

                view.setBackgroundColor(MainActivity.colorLine);
                // The tag holds an Integer, which is read back through its text form.
                selectedColor = Integer.valueOf(view.getTag(colorTagKey).toString());
            }
        };

        /**
         * Replaces the shared map on each call, storing it in colorMap and also returning it.
         */
        public static HashMap<Integer,Integer> createColorMap() {
            colorMap = new HashMap<Integer,Integer>();

            colorMap.put(R.id.color1,0xFF0000);
            colorMap.put(R.id.color2,0x00FF00);
            colorMap.put(R.id.color3,0x0000FF);
            colorMap.put(R.id.color4,0xFFFF00);
            colorMap.put(R.id.color5,0xFF00FF);
            colorMap.put(R.id.color6,0x00FFFF);
            colorMap.put(R.id.color7,0xFFFFFF);
            colorMap.put(R.id.color8,0x060200);
            colorMap.put(R.id.color9,0x000206);
            colorMap.put(R.id.color10,0x020006);
            colorMap.put(R.id.color11,0x040600);
            colorMap.put(R.id.color12,0x060002);

            return colorMap;
        }

        public static ColorDialog newInstance(String key) {
            // Built here so the map exists before any dialog binds.
            if (colorMap==null) {
                createColorMap();
            }

            ColorDialog fragment = new ColorDialog();

            Bundle args = new Bundle(1);
            args.putString("key",key);
            fragment.setArguments(args);

            return fragment;
        }

        public Preference findPreference(CharSequence key) {
            return getPreference();
        }

        public void onBindDialogView(View view) {
            super.onBindDialogView(view);

            this.rootView = view;

            ColorPreference colorPreference = (ColorPreference)getPreference();
            // Starts from the stored color, so pressing OK without a click keeps that color.
            selectedColor = colorPreference.value;

            if (colorMap==null) {
                createColorMap();
            }

            for (Map.Entry<Integer,Integer> curEntry : colorMap.entrySet()) {
                ImageView imageView = (ImageView)view.findViewById(curEntry.getKey());
                if (imageView!=null) {
                    // Compares the numbers after unboxing the map value; only an exact match is
                    // highlighted, so a stored color that is not in the map shows no highlight.
                    if (curEntry.getValue()==colorPreference.value) {
                        imageView.setBackgroundColor(MainActivity.colorLine);
                    }
                    // Swatches listed in the map but not found in this layout are skipped.
                    imageView.setTag(colorTagKey,curEntry.getValue());
                    imageView.setOnClickListener(colorClickListener);
                }
            }
        }

        public void onDialogClosed(boolean positiveResult) {
            if (positiveResult) {
                ColorPreference colorPreference = (ColorPreference)getPreference();
                // The listener receives the decimal string, not the int.
                String str = String.valueOf(selectedColor);
                if (colorPreference.callChangeListener(str)) {
                    // The value and storage change only after the listener accepts.
                    colorPreference.value = selectedColor;
                    ColorPreference.persistValue(colorPreference, str);
                }
            }
        }
    }
}
