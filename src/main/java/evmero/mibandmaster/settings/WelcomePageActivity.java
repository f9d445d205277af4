/*
 * Runs a seven-page first-start wizard (pages 0–6) inside one activity. Each page is a fragment
 * swapped into content_main by showPage. The Back and Next buttons move currentPage and set each
 * other's enabled state. Back on page 0 closes the wizard, and Next on page 6 closes it and opens
 * SearchSettingsActivity in a fresh task. The buttons, the fragment manager and the context are
 * static, so other code can reach them while the wizard is shown.
 */
package evmero.mibandmaster.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import evmero.mibandmaster.R;

import unnamed.HeightFragment;
import unnamed.UnitFragment;
import unnamed.WelcomeConfirmFragment;
import unnamed.WelcomeIntroFragment;
import unnamed.WelcomeOptionsFragment;
import unnamed.WelcomeSetupFragment;
import unnamed.WelcomeWeightFragment;

public class WelcomePageActivity extends AppCompatActivity
{	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_page_activity); // Устанавливаем разметку
		appContext = getApplicationContext();
		
		// The status bar colour is set through the DrawerLayout root of the layout.
		DrawerLayout root = (DrawerLayout) findViewById(R.id.drawer_layout);
		int color = getResources().getColor(R.color.colorBackground_ThemeDark);
		root.setStatusBarBackgroundColor(color);
		
		prevButton = (TextView) findViewById(R.id.prev_button);
		prevButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// On the first page Back leaves the wizard. On other pages it steps back one page,
				// and on reaching page 0 it re-enables Next.
				if (currentPage == 0)
					finish();
				else
				{
					currentPage -= 1;
					showPage(currentPage);
					
					if (currentPage == 0)
					{
						prevButton.setEnabled(false);
						nextButton.setEnabled(true);
					}
				}
			}
		});
		
		nextButton = (TextView) findViewById(R.id.next_button);
		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				prevButton.setEnabled(true);
				
				// Page 6 is the last page, so a Next click there goes to the search screen instead
				// of a further page.
				if (currentPage < 6)
				{
					currentPage += 1;
					
					// Arriving at page 1 disables Next. Nothing in this class enables it again
					// until Back returns to page 0.
					if (currentPage == 1)
						nextButton.setEnabled(false);
					
					showPage(currentPage);
				} else
				{
					finish();
					// The intent starts from the application context rather than an activity,
					// which is why FLAG_ACTIVITY_NEW_TASK is added. CLEAR_TOP clears any existing
					// copy of the target above it.
					Intent intent = new Intent(appContext, SearchSettingsActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.startActivity(intent);
				}
			}
		});
		
		showPage(currentPage);
	}
	
	public void showPage(int page)
	{
		// A new fragment instance is created on every call, so a page's state is not kept between
		// visits.
		fragmentManager = getSupportFragmentManager();
		
		Fragment fragmentToReplace = null;
		
		try
		{
			if (page == 0)
				fragmentToReplace = WelcomeIntroFragment.class.newInstance();
			else if (page == 1)
				fragmentToReplace = WelcomeConfirmFragment.class.newInstance();
			else if (page == 2)
				fragmentToReplace = WelcomeSetupFragment.class.newInstance();
			else if (page == 3)
				fragmentToReplace = WelcomeOptionsFragment.class.newInstance();
			else if (page == 4)
				fragmentToReplace = UnitFragment.class.newInstance();
			else if (page == 5)
				fragmentToReplace = HeightFragment.class.newInstance();
			else if (page == 6)
				fragmentToReplace = WelcomeWeightFragment.class.newInstance();
		} catch (Exception e)
		{e.printStackTrace();}
		
		// Replace, not add, so only the current page stays in the container. The transaction is
		// not added to the back stack, so system Back does not step through pages.
		fragmentManager.beginTransaction().replace(R.id.content_main, fragmentToReplace).commit();
	}
	
	public static TextView prevButton;
	public static TextView nextButton;
	
	public static FragmentManager fragmentManager;
	
	public static Context appContext;
	public int currentPage = 0;
}
