/*
 * Abstract activity whose onPreCreate hook runs before the base onCreate, so subclasses can set
 * title, root key and colors in time.
 */
package evmero.mibandmaster.view.material_preference;

import android.os.Bundle;

public abstract class MaterialPreferenceActivity extends MaterialMainActivity {
    public abstract void onPreCreate(Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        onPreCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }
}
