/*
 * Shows an upgrade prompt as a dialog-styled activity and picks a discount layout or a plain
 * layout from the launching intent's extras. onCreate reads the extras and picks one of three
 * colour and drawable tiers from the discount percentage. It then styles either the discount views
 * or the limit-text block and wires the buy button to the BillingHelper purchase flow or to
 * PurchaseHelper. onActivityResult passes request code 861 back to PurchaseHelper so that purchase
 * path can handle its result. The static appContext is reset on each creation and is used for the
 * string lookups below.
 */
package evmero.mibandmaster;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import unnamed.AppUtils;
import unnamed.BillingHelper;
import unnamed.PurchaseHelper;

public class BuyProPopup extends AppCompatActivity {

    public static Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppThemeDark_DialogTransparent);
        super.onCreate(savedInstanceState);
        setTitle("");
        // Portrait is locked only below Android O; on O and later the requested orientation is
        // left unset.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        boolean isHuawei = AppUtils.isHuawei();
        appContext = getApplicationContext();
        String popupType = "";
        String pid = "";
        String discountPrice = "";
        String normalPrice = "";
        int discountValue = 0;

        Intent mIntent = getIntent();
        if (mIntent != null) {
            popupType = mIntent.getStringExtra("text");
            pid = mIntent.getStringExtra("pid");
            discountPrice = mIntent.getStringExtra("discount_price");
            normalPrice = mIntent.getStringExtra("original_price");
            discountValue = mIntent.getIntExtra("discount_percent", 0);
        }
        // The discount layout needs all four conditions: type "normal", a nonzero percent, and
        // both prices non-empty. For example, "normal", 30, "1,49" and "2,99" give the discount
        // layout, while the same extras with percent 0 give the plain layout.
        boolean isDiscount = popupType.equals("normal") && discountValue != 0 && !discountPrice.isEmpty() && !normalPrice.isEmpty();
        if (isDiscount) {
            setContentView(R.layout.buy_pro_popup_discount);
        } else {
            setContentView(R.layout.buy_pro_popup);
        }
        TextView buyProButton;
        buyProButton = findViewById(R.id.buy_pro);
        Drawable smile = null;
        Drawable bgDrawable = null;
        int firstColor;
        int secondColor;
        Drawable mainBgDrawable = null;
        // Tiers by percent: up to 20 (including 0, so every plain-layout popup) uses tier 1, 21 to
        // 50 uses tier 2, and anything above 50 uses tier 3. For example, 35 selects the gradient2
        // colours and drawables.
        if (discountValue <= 20) {
            firstColor = getResources().getColor(R.color.gradient1Color1);
            secondColor = getResources().getColor(R.color.gradient1Color2);
            mainBgDrawable = getResources().getDrawable(R.drawable.gradient_color1);
            bgDrawable = getResources().getDrawable(R.drawable.background_pro_color1);
            smile = getResources().getDrawable(R.drawable.smile1);
        } else if (discountValue <= 50) {
            firstColor = getResources().getColor(R.color.gradient2Color1);
            secondColor = getResources().getColor(R.color.gradient2Color2);
            mainBgDrawable = getResources().getDrawable(R.drawable.gradient_color2);
            bgDrawable = getResources().getDrawable(R.drawable.background_pro_color2);
            smile = getResources().getDrawable(R.drawable.smile2);
        } else {
            firstColor = getResources().getColor(R.color.gradient3Color1);
            secondColor = getResources().getColor(R.color.gradient3Color2);
            mainBgDrawable = getResources().getDrawable(R.drawable.gradient_color3);
            bgDrawable = getResources().getDrawable(R.drawable.background_pro_color3);
            smile = getResources().getDrawable(R.drawable.smile3);
        }
        // Each discount-only view is null-checked before use, so a view absent from the inflated
        // layout is simply skipped.
        if (isDiscount) {
            TextView discountTextPercent = findViewById(R.id.discount_text_percent);
            if (discountTextPercent != null) {
                discountTextPercent.setText(discountValue + "% " + appContext.getString(R.string.sale));
                discountTextPercent.setBackground(mainBgDrawable);
            }
            RelativeLayout background = findViewById(R.id.background_gradient);
            if (background != null) {
                background.setBackground(bgDrawable);
            }
            ImageView smileImage = findViewById(R.id.smile_image);
            if (smileImage != null) {
                smileImage.setImageDrawable(smile);
            }
            TextView faq = findViewById(R.id.pro_faq_link);
            if (faq != null) {
                faq.setPaintFlags(faq.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                faq.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/faq.php?lang=" + Locale.getDefault().getLanguage() + "&pro#pro"));
                        startActivity(browserIntent);
                    }
                });
            }

            buyProButton.setBackground(mainBgDrawable);
        } else {
            // In the plain layout only type "normal" hides the limit block; any other type keeps
            // it visible and shows the type text in it (see below).
            RelativeLayout limitBlock = findViewById(R.id.limit_text_block);
            if (popupType.equals("normal")) {
                limitBlock.setVisibility(View.GONE);
            }
        }

        TextView limitText = findViewById(R.id.limit_text);
        // These effectively final copies let the anonymous click listener capture the values read
        // above.
        boolean finalIsDiscount = isDiscount;
        String finalPid = pid;
        boolean finalIsHuawei = isHuawei;
        View.OnClickListener proClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes first, so the purchase flow or toast appears over whatever
                // screen is underneath.
                BuyProPopup.this.finish();
                // Play billing is used only when a billing client exists and the device is not
                // Huawei. A discount purchases the pid from the intent, and anything else
                // purchases "pro". Otherwise PurchaseHelper is started from MainActivity.activity,
                // and non-Huawei devices get a warning toast first.
                if ((BillingHelper.billingClient != null) && !finalIsHuawei) {
                    String sku;
                    if (finalIsDiscount) {
                        sku = finalPid;
                    } else {
                        sku = "pro";
                    }
                    BillingHelper.launchPurchaseFlow(sku);
                } else {
                    if (!finalIsHuawei) {
                        AppUtils.showToast(MainService.appContext, "Google Play not found! You can use Huawei App Gallery or try to press Settings - Exit and run app again.", 1);
                    }
                    PurchaseHelper.startPurchase(MainActivity.activity);
                }
            }
        };
        if (buyProButton != null) {
            buyProButton.setOnClickListener(proClick);
        }
        if (isDiscount) {
            // Whole prices drop their ",00", so "2,00 €" becomes "2 €", while "1,49 €" stays
            // unchanged.
            String textNormalPrice = normalPrice.replace(",00", "");
            String textDiscountPrice = discountPrice.replace(",00", "");
            String buyPro = appContext.getString(R.string.buy_pro) + " - " + textDiscountPrice;
            // This length marks where the discounted part ends; the span starts one past it to
            // skip the separating space. For example, "Buy PRO - 1,49" has length 14, and
            // appending " 2,99" gives length 19, so characters 15 to 19 ("2,99") are struck
            // through and greyed.
            int buyProLangth = buyPro.length();
            buyPro += " " + textNormalPrice;
            SpannableString spannableString = new SpannableString(buyPro);
            StrikethroughSpan strikethrough = new StrikethroughSpan();
            spannableString.setSpan(strikethrough, buyProLangth + 1, buyPro.length(), 0);
            spannableString.setSpan(new ForegroundColorSpan(Color.LTGRAY), buyProLangth + 1, buyPro.length(), 0);

            buyProButton.setText(spannableString, TextView.BufferType.SPANNABLE);

            TextView indOffer = findViewById(R.id.ind_offer);
            if (indOffer != null) {
                // The gradient spans exactly the measured text width, running from secondColor at
                // the left to firstColor at the right. CLAMP repeats the end colours beyond that
                // width.
                float textWidth = indOffer.getPaint().measureText(indOffer.getText().toString());
                final Shader textShader = new LinearGradient(0, 0, textWidth, 0,
                        new int[]{secondColor, firstColor},
                        new float[]{0, 1}, Shader.TileMode.CLAMP);
                indOffer.getPaint().setShader(textShader);
            }
        } else {
            // In the non-discount case the raw type extra itself is shown as the limit message.
            limitText.setText(popupType);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1001 is deliberately ignored, and only 861 hands its result data to
        // PurchaseHelper along with this activity.
        switch (requestCode) {
            case 1001:
                break;
            case 861:
                PurchaseHelper.handlePurchaseResult(data, BuyProPopup.this);
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
