package evmero.mibandmaster.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import unnamed.BillingHelper;

/**
 * Pull-to-refresh container of the home and heart-rate screens. loadRemoteConfig is the way
 * BandController.applyRefreshState reaches the PRO offer.
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {

	public CustomSwipeToRefresh(Context context) {
		super(context);
	}
	public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads the current PRO offer and shows it; code is the string resource of the reason, or -1
	 * for none.
	 */
	public static void loadRemoteConfig(Context context, int code) {
		BillingHelper.showDiscountPopup(context, code);
	}
}
