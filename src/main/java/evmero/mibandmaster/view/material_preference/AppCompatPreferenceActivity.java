/*
 * Makes a framework PreferenceActivity use AppCompat by sending its content views, menu inflater,
 * title and lifecycle events to one AppCompatDelegate, created when first needed. Subclasses call
 * setContentView and the lifecycle methods as usual. Each override forwards the call to the
 * delegate, in most cases after the framework's own handling has run.
 */
package evmero.mibandmaster.view.material_preference;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;

public abstract class AppCompatPreferenceActivity extends PreferenceActivity {
    /**
     * Created on the first call to getDelegate and reused after that, so every forwarded call
     * reaches the same delegate.
     */
    public AppCompatDelegate delegate;

    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view,params);
    }
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    public final AppCompatDelegate getDelegate() {
        // No callback is passed to create.
        if (delegate==null) delegate = AppCompatDelegate.create(this,null);
        return delegate;
    }

    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        getDelegate().onConfigurationChanged(config);
    }

    public void onCreate(Bundle savedInstanceState) {
        // The view factory and the delegate's onCreate run before super.onCreate, because
        // AppCompat needs its factory installed before the activity inflates any view.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    public void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    public void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    public void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    public void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title,color);
        // Only the title is passed to the delegate; the color argument is used only by the
        // framework call.
        getDelegate().setTitle(title);
    }

    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view,params);
    }
}
