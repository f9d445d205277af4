/*
 * Shows a themed screen with a toolbar and two buttons. Each button closes the screen and opens an
 * external web address through an ACTION_VIEW intent. The theme and the toolbar and status bar
 * colour come from static fields of MainActivity, so those fields decide how this screen looks.
 * onCreate also stores the application context and the activity itself in static fields where
 * other code can reach them.
 */
package evmero.mibandmaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

public class MoreActivity extends AppCompatActivity
{
    /**
     * Set in onCreate, so it stays null until this screen has been created once; nothing in this
     * class clears it again.
     */
    public static Context applicationContext = null;
    public static Activity activity = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate and setContentView so that the inflated views
        // pick it up.
        if(MainActivity.lightTheme)
            setTheme(R.style.AppThemeLight_Transparent);
        else
            setTheme(R.style.AppThemeDark_Transparent);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_activity);

        applicationContext = getApplicationContext();

        activity = this;

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        // The layout's toolbar is optional. Without it no action bar is set up and there is no
        // back arrow.
        if(toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(applicationContext.getString(R.string.our_projects));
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

        // Unlike the toolbar, the drawer layout is used without a null check, so the layout must
        // contain drawer_layout.
        DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        Button openPuzzlebot = (Button)findViewById(R.id.open_puzzlebot);
        if(openPuzzlebot != null)
        {
            openPuzzlebot.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // finish runs before startActivity, so this screen is already leaving the back
                    // stack and going back from the opened page does not return here.
                    finish();

                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://projects.example/?r=mbm"));
                    startActivity(intent);
                }
            });
        }

        Button openAmazfit = (Button)findViewById(R.id.open_amazfit);
        if(openAmazfit != null)
        {
            openAmazfit.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Same order as the first button: the screen closes, then the store listing
                    // opens in whatever app handles the ACTION_VIEW address.
                    finish();

                    Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=evmero.amazfitmaster"));
                    startActivity(intent);
                }
            });
        }
    }
}
