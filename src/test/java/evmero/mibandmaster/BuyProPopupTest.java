/*
 * Robolectric tests that open BuyProPopup with fixed prices and a chosen text and discount. They
 * check the offer or limit texts it shows, and what happens when the buy button starts a purchase
 * that Robolectric's billing cannot complete.
 */
package evmero.mibandmaster;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyProPopupTest {
    Application app;

    @Before
    public void startService() {
        app = RuntimeEnvironment.getApplication();
        // The service is created and the main looper drained before each test, so anything the
        // service posts has already run when a popup opens.
        Robolectric.buildService(MainService.class).create();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The prices and product id are fixed; only the text and discount percent vary. setup() takes
     * the activity through create, start and resume.
     */
    BuyProPopup open(String text, int percent) {
        Intent i = new Intent(app, BuyProPopup.class).putExtra("text", text).putExtra("pid", "pro_sale")
                .putExtra("discount_price", "99,00").putExtra("original_price", "199,00").putExtra("discount_percent", percent);
        return Robolectric.buildActivity(BuyProPopup.class, i).setup().get();
    }

    String text(BuyProPopup popup, int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    @Test
    public void theExtrasGiveTheOfferOrTheReason() {
        BuyProPopup popup = open("normal", 50);
        assertEquals("50% off", text(popup, R.id.discount_text_percent));
        Spanned buy = (Spanned) ((TextView) popup.findViewById(R.id.buy_pro)).getText();
        // The prices are shown without their ",00".
        assertEquals("Buy PRO - 99 199", buy.toString());
        // Counting in "Buy PRO - 99 199", the struck original price "199" begins at index 13.
        assertEquals(13, buy.getSpanStart(buy.getSpans(0, buy.length(), StrikethroughSpan.class)[0]));

        // With the limit text and no discount, the percent view is absent and the limit text is
        // shown instead. With "normal" and no discount, the limit block is hidden.
        popup = open(app.getString(R.string.func_limit), 0);
        assertNull(popup.findViewById(R.id.discount_text_percent));
        assertEquals(app.getString(R.string.func_limit), text(popup, R.id.limit_text));
        assertEquals(View.GONE, open("normal", 0).findViewById(R.id.limit_text_block).getVisibility());
    }

    @Test
    public void buyStartsThePurchaseThroughBillingWhichEndsUnpaid() {
        BuyProPopup popup = open("normal", 50);
        popup.findViewById(R.id.buy_pro).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(popup.isFinishing());
        // Billing ends with an unknown error (code -1). The popup finishes and toasts buy_error
        // followed by that code.
        assertEquals(app.getString(R.string.buy_error) + ": UNKNOWN_ERROR_-1", ShadowToast.getTextOfLatestToast());
        assertFalse(MainService.serviceStarted);
    }
}
