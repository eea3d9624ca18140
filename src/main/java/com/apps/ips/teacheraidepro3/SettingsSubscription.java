/*
 * Runs the subscription screen and its buy, restore and status flow against one of three stores,
 * chosen by the "market" intent extra: "Google" uses the RevenueCat Purchases library, "Amazon"
 * uses PurchasingService, and "SS" uses the Samsung IapHelper. onCreate reads the extras, starts
 * the price lookup for that store and builds the whole layout in code. The activity itself
 * receives the Amazon and Samsung callbacks. Each grant path sets GlobalVar purchased and the
 * subscribed flag, switches the status text to active, hides the price, subscribe and refresh
 * views, and commits a next license check day to the "UserDB" preferences. onStart rereads the
 * purchased flag and paints the status; for Amazon, onStart fetches the price and onResume asks
 * for user data and purchase updates.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ui.listeners.PurchaseListener;
import app.ui.listeners.RestorePurchaseListener;

import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.BaseVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.revenuecat.purchases.BillingFeature;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.Callback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Implementing the Amazon PurchasingListener and the three Samsung listener interfaces lets the
 * activity pass itself to PurchasingService.registerListener and to every IapHelper request, so
 * all their results arrive as methods of this class.
 */
public class SettingsSubscription extends AppCompatActivity implements PurchasingListener, OnPaymentListener, OnGetProductsDetailsListener, OnGetOwnedListListener {
    /**
     * prefs and prefsEditor both refer to the private "UserDB" file opened in onCreate; the grant
     * paths write "nextLicenseCheckInDays" through the editor.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public ScrollView scrollView;
    /**
     * scale converts dp to pixels; it comes from the caller's extras, and for example paddingUnit
     * is 5 * scale, which is 10 px at scale 2.
     */
    public float scale;
    public int paddingUnit, screenWidth, screenWidthDp, baseTextSize;
    /**
     * These four views are built in onCreate and then changed by the store callbacks, so a
     * callback can only update them once onCreate has created them.
     */
    public TextView statusView,subscribeButton,refreshButton,priceView;
    /**
     * market picks the store branch everywhere in this class: "Google", "Amazon" or "SS".
     */
    public String deviceType,market;
    public boolean darkMode=false;
    /**
     * nextLicenseCheckDay is a count of whole days since the Unix epoch plus licenseDurationDays;
     * a grant on epoch day 19000 stores 19005.
     */
    public int nextLicenseCheckDay;  public int licenseDurationDays=5;
//google
    public com.revenuecat.purchases.Package selectedPackage;
//amazon
    public String premiumSku="com.apps.ips.teacheraidepro3.premiumfeatures";
    public String amazonPremiumSku="teacheraidepro3.premiumfeatures.monthly1";
//samsung
    public IapHelper samsungHelper=null;
    /**
     * Samsung: the owned-list check accepts either monthly SKU, while the price request and the
     * payment both use samsungMonthlySku2.
     */
    public String samsungMonthlySku1="tapro3.monthly.subscription1";
    public String samsungMonthlySku2="tapro3.monthly.subscription2";
    /**
     * The same value is sent with startPayment and compared on each owned item, so a Samsung
     * purchase counts here only if it carries exactly this pass-through value.
     */
    public String passThroughParam="TEMP_PASS_THROUGH";
    /**
     * subscribed is copied from GlobalVar.purchased in onCreate and onStart, and otherwise is only
     * ever set to true, by a grant.
     */
    public boolean subscribed=false;

    /*  SAMSUNG   */

    @Override
    /* Samsung */
    public void onGetOwnedProducts(ErrorVo b_2Var, ArrayList<OwnedProductVo> array) {
        // Each owned item is checked in turn; if more than one qualifies, the same grant writes
        // run once per match.
        Iterator<OwnedProductVo> it = array.iterator();
        while (it.hasNext()) {
            OwnedProductVo Next = it.next();
            // A matching SKU alone is not enough; the pass-through value must also match the one
            // this screen sends.
            if (Next.getItemId().equals(samsungMonthlySku1)||Next.getItemId().equals(samsungMonthlySku2)){
                if (Next.getPassThroughParam().equals(passThroughParam)){
                    GlobalVar appState = ((GlobalVar) getApplicationContext());
                    appState.setPurchased(true);
                    subscribed=true;
                    // Integer division of milliseconds by 86,400,000 gives whole days since the
                    // epoch, and adding licenseDurationDays (5) places the next license check five
                    // days later.
                    nextLicenseCheckDay = (int) ((System.currentTimeMillis() / 86400000) + licenseDurationDays);
                    statusView.setText(getString(R.string.ActiveText));
                    statusView.setTextColor(getColor(R.color.PColor));
                    // INVISIBLE keeps the hidden views' space, so the card does not change size
                    // once the subscription shows as active.
                    subscribeButton.setVisibility(View.INVISIBLE);
                    priceView.setVisibility(View.INVISIBLE);
                    refreshButton.setVisibility(View.INVISIBLE);
                    prefsEditor.putInt("nextLicenseCheckInDays", nextLicenseCheckDay);
                    // commit writes synchronously, so the check day is saved before the method
                    // returns.
                    prefsEditor.commit();
                }
            }
        }
    }
    /*   AMAZON    */

    public void handleSubscriptionReceipt(Receipt purchaseReceipt, UserData currentUserData) {

        // Only subscription receipts reach processSubscriptionReceipt; receipts of any other
        // product type in the same response are skipped.
        if (purchaseReceipt.getProductType() == ProductType.SUBSCRIPTION) {
            Log.d("TeacherAideAmazon", "handle subscription receipt: ");
            processSubscriptionReceipt(purchaseReceipt);
        }
    }

    public void processSubscriptionReceipt(Receipt purchaseReceipt) {

        try {
            // A canceled receipt is only logged: it grants nothing and clears nothing.
            if (purchaseReceipt.isCanceled()) {
                Log.d("TeacherAideAmazon", "receipt is cancelled" + purchaseReceipt.getCancelDate());
            } else {
                // A subscription receipt with any SKU other than premiumSku leaves the screen and
                // stored state unchanged.
                if (purchaseReceipt.getSku().equals(premiumSku)) {

                    nextLicenseCheckDay = (int) ((System.currentTimeMillis() / 86400000) + licenseDurationDays);
                    prefsEditor.putInt("nextLicenseCheckInDays", nextLicenseCheckDay);
                    prefsEditor.commit();
                    Log.d("TeacherAideAmazon", "Subscription is valid");
                    // The receipt is reported as fulfilled to the Amazon service after the check
                    // day has been committed.
                    PurchasingService.notifyFulfillment(purchaseReceipt.getReceiptId(), FulfillmentResult.FULFILLED);
                    statusView.setText(getString(R.string.ActiveText));
                    statusView.setTextColor(getColor(R.color.PColor));
                    subscribeButton.setVisibility(View.INVISIBLE);
                    priceView.setVisibility(View.INVISIBLE);
                    refreshButton.setVisibility(View.INVISIBLE);
                    GlobalVar appState = ((GlobalVar) getApplicationContext());
                    appState.setPurchased(true);
                    subscribed=true;
                }
            }
        } catch (Throwable e) {
        }
    }

    /* NORMAL FUNCTIONS    */

    public boolean isNetworkAvailable() {
        // Both the subscribe and refresh clicks call this before contacting any store.
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so the null test
        // makes the result false instead of throwing.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }
    @Override
    /* Samsung: a completed payment is checked through the owned list, which grants */
    public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {
        // A null error object or any nonzero code leaves the screen unchanged; "all" asks for
        // owned items of every type.
        if (errorVo != null && errorVo.getErrorCode() == 0) {
            samsungHelper.getOwnedList("all", SettingsSubscription.this);
        }
    }

    @Override
    public void onGetProducts(ErrorVo b_2Var, ArrayList<ProductVo> array) {
        BaseVo productDetails = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsSubscription.this);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    dialog.dismiss();
                } catch (Exception e) { e.printStackTrace(); }
            }
        });
        // Success requires a non-null error object with code 0; each returned item overwrites the
        // price text, so with several items the last one stays shown as its price string, "/" and
        // the month word.
        if (b_2Var != null && b_2Var.getErrorCode() == 0) {
            Iterator<ProductVo> it = array.iterator();
            while (it.hasNext()) {
                productDetails = it.next();
                priceView.setText(productDetails.getItemPriceString()+"/"+getString(R.string.Month));

            }
        }
    }
    /**
     * The Dismiss listener is empty; an AlertDialog button closes its dialog by default, so a tap
     * just closes the alert.
     */
    public void showAlert(String title,String message){
        AlertDialog.Builder alert = new AlertDialog.Builder(SettingsSubscription.this);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) { }
        });
        alert.show();
    }

    /**
     * The subscribe button's action. PurchaseListener reaches the screen and the app state through
     * it once the store reports the purchase.
     */
    public abstract class SubscribeAction implements View.OnClickListener {
        /**
         * Holds the enclosing activity so that PurchaseListener, once it has a PurchaseStep, can
         * reach the screen through outer.subscription.
         */
        public final SettingsSubscription subscription = SettingsSubscription.this;
        /**
         * The GlobalVar passed in from onCreate, which is the same object whose purchased flag the
         * grant paths set.
         */
        public final GlobalVar appState;

        public SubscribeAction(GlobalVar appState) {
            this.appState = appState;
        }

        /**
         * PurchaseStep answers Purchases.canMakePayments; its outer field leads from the step back
         * to the action and from there to the activity and the app state.
         */
        public abstract class PurchaseStep implements Callback<Boolean> {
            public final SubscribeAction outer = SubscribeAction.this;
        }
    }

    /**
     * The refresh button's action. RestorePurchaseListener reaches the screen and the app state
     * through it once the store reports the restored purchases.
     */
    public abstract class RestoreAction implements View.OnClickListener {
        /**
         * Same role as in SubscribeAction: RestorePurchaseListener reaches the activity through
         * this field from a RestoreStep.
         */
        public final SettingsSubscription subscription = SettingsSubscription.this;
        public final GlobalVar appState;

        public RestoreAction(GlobalVar appState) {
            this.appState = appState;
        }

        /**
         * RestoreStep answers Purchases.canMakePayments for a restore; outer links it to the
         * action that created it.
         */
        public abstract class RestoreStep implements Callback<Boolean> {
            public final RestoreAction outer = RestoreAction.this;
        }
    }

    /* LIFECYCLES    */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalVar appState = (GlobalVar) getApplicationContext();
        // Starts from the app-wide purchased flag; onStart reads it again before it paints the
        // status.
        subscribed=appState.purchased;
        TypedValue typedValue = new TypedValue();
        // Resolves the borderless ripple background once; its resource id is reused as the
        // background for the manage and refresh buttons.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true);
        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // The caller must supply scale, deviceType, market and darkMode, because every later
        // branch in this class reads the fields set from them.
        Bundle extras = getIntent().getExtras();
        scale=extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");
        darkMode = extras.getBoolean("darkMode");
        if (darkMode){setTheme(R.style.AppThemeDark);}else{setTheme(R.style.AppTheme);}
        // All paddings are multiples of paddingUnit, which is 5 dp in pixels, for example 15 px at
        // scale 3.
        paddingUnit=(int) (5*scale);
        baseTextSize=16;
        // Only "ltablet" and "mtablet" devices may rotate; every other deviceType is locked to
        // portrait.
        if ((!deviceType.equals("ltablet"))&&(!deviceType.equals("mtablet"))) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }
        // priceView is created before the store requests below because their callbacks write the
        // price into it.
        priceView=new TextView(this);
        priceView.setPadding(paddingUnit*2,paddingUnit,paddingUnit*2,paddingUnit);
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        if (darkMode) {  priceView.setTextColor(Color.rgb(180, 180, 180)); }else{  priceView.setTextColor(Color.rgb(80, 80, 80)); }
//billing
        if (market.equals("Google")){
            // Google: the first available package of the current offering becomes selectedPackage,
            // which the subscribe click later buys.
            Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsListener() {
                @Override
                public void onReceived(Offerings offerings) {
                // With no current offering, selectedPackage stays null and the price text stays
                // empty.
                if (offerings.getCurrent() != null) {
                    List<com.revenuecat.purchases.Package> availablePack = offerings.getCurrent().getAvailablePackages();
                    selectedPackage=availablePack.get(0);
                    // The price text is the currency code directly followed by the product price,
                    // then "/" and the month word.
                    String productPrice=selectedPackage.getProduct().getPriceCurrencyCode()+selectedPackage.getProduct().getPrice()+"/"+ getString(R.string.Month);
                    priceView.setText(productPrice);
                }}

                @Override
                public void onError(PurchasesError error) { Log.e("TAPRO33",error.toString());
                }
            });
        }else if (market.equals("Amazon")){
            // Registering here makes this activity the receiver of the product data, user data,
            // purchase and purchase update responses that onStart, onResume and the button clicks
            // request.
            PurchasingService.registerListener(this, SettingsSubscription.this);
        }else if (market.equals("SS")){
                samsungHelper= IapHelper.getInstance(this);
                // Selects the helper's production operation mode before the first request is made.
                samsungHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION);
                // Request the product details for the monthly subscription
                samsungHelper.getProductsDetails(samsungMonthlySku2, this);
        }
        Point size = new Point();
        // size is in pixels; dividing by scale gives the width in dp that the 600 and 900 dp
        // breakpoints below compare against.
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenWidthDp=(int) ((float) screenWidth / scale);
        //Lowest
        LinearLayout lowestLayout = new LinearLayout(this);
        lowestLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode){ lowestLayout.setBackgroundColor(Color.BLACK); }else{ lowestLayout.setBackgroundColor(getColor(R.color.ToolBarColor2)); }
        // ScrollView
        scrollView = new ScrollView(this);
        //Main Layout
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setClipToPadding(false);
        // Above 600 dp the content becomes a centered 450 dp column: for example, 1600 px at scale
        // 2 is 800 dp, so each side margin is (1600 - 900) / 2 = 350 px. Narrower screens get 4 *
        // paddingUnit (20 dp) of side padding.
        if (screenWidthDp>600){ int  horizontalMargin = (screenWidth - (int)(450*scale))/2; mainLayout.setPadding(horizontalMargin,paddingUnit,horizontalMargin,paddingUnit);
        }else{ mainLayout.setPadding(paddingUnit*4,0,paddingUnit*4,0); }
        // Toolbar
        Toolbar mToolbar = new Toolbar(this);
        // Making the toolbar the action bar sends its up arrow to onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(mToolbar);
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        if(darkMode){
            mToolbar.setBackgroundColor(Color.BLACK);
            mToolbar.setTitleTextColor(Color.WHITE);
            // MULTIPLY tints the arrow drawable to the same color as the title text.
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }else{
            mToolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            mToolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(getString(R.string.Subscription));
        lowestLayout.addView(mToolbar);
        if(!darkMode){
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            // The light status bar flag makes the status icons dark, so they stay visible on the
            // light toolbar color.
            flags = flags|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        }else {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }
        TextView statementText = new TextView(this);
        statementText.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize);
        if (darkMode) {  statementText.setTextColor(Color.rgb(220, 220, 220)); }else{  statementText.setTextColor(Color.rgb(60, 60, 60)); }
        statementText.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        // Google and Samsung share one explanation text, and Amazon has its own.
        if ((market.equals("Google"))||(market.equals("SS"))){
            statementText.setText(getString(R.string.SubscriptionExplanation));
        }else if (market.equals("Amazon")){
            statementText.setText(getString(R.string.SubscriptionExplanationAmazon));

        }
        statementText.setPadding(paddingUnit*3, paddingUnit*2, paddingUnit*3, paddingUnit*4);

        TextView trialsText = new TextView(this);
        trialsText.setText("   "+getString(R.string.FreeTrial)+"   ");
        trialsText.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        trialsText.setTextColor(Color.WHITE);
        trialsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize-1);
        trialsText.setBackgroundResource(R.drawable.background_with_corners);
        if (darkMode) {   String hexColor = String.format("#%06X", (0xFFFFFF & getColor(R.color.ToolBarColorDark)));
            trialsText.getBackground().setColorFilter(Color.parseColor(hexColor), PorterDuff.Mode.MULTIPLY);

        }else{
            String hexColor = String.format("#%06X", (0xFFFFFF & getColor(R.color.ToolBarColor)));
            trialsText.getBackground().setColorFilter(Color.parseColor(hexColor), PorterDuff.Mode.MULTIPLY);
        }
        // maxWidth is the full width minus 20 dp, half the screen above 900 dp, or 80 % above 600
        // dp; for example, 2000 px at scale 2 is 1000 dp, so maxWidth is 1000 - 40 = 960 px and
        // the button column gets 480 px.
        int maxWidth=screenWidth-(4*paddingUnit);
        if (screenWidthDp>900){ maxWidth=screenWidth/2-(4*paddingUnit);
        }
        else if (screenWidthDp>600){ maxWidth=screenWidth*8/10-(4*paddingUnit);
        }

        LinearLayout subLayout = new LinearLayout (this);
        subLayout.setOrientation(LinearLayout.HORIZONTAL);
        subLayout.setGravity(Gravity.CENTER);
        LinearLayout priceLayout = new LinearLayout (this);
        priceLayout.setOrientation(LinearLayout.VERTICAL);
        priceLayout.setGravity(Gravity.CENTER_VERTICAL);
        statusView=new TextView(this);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize+2);
        statusView.setPadding(paddingUnit*4,0,0,0);
        priceLayout.addView(priceView);
        priceLayout.addView(statusView);
        LinearLayout buttonLayout = new LinearLayout (this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(maxWidth/2, LinearLayout.LayoutParams.MATCH_PARENT));
        subscribeButton=new TextView(this);
        subscribeButton.setText("   "+getString(R.string.Subscribe)+"   ");
        subscribeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        subscribeButton.setGravity(Gravity.CENTER_HORIZONTAL);
        subscribeButton.setTypeface(null, Typeface.BOLD);
        subscribeButton.setTextColor(Color.WHITE);
        subscribeButton.setPadding(paddingUnit*2,paddingUnit*2,paddingUnit*2,paddingUnit*2);
        subscribeButton.setBackgroundResource(typedValue.resourceId);
        subscribeButton.setBackgroundResource(R.drawable.background_with_corners);
        // Masking with 0xFFFFFF drops the alpha byte, and six hex digits give "#RRGGBB", which
        // parseColor reads as opaque; 0x80FF8800 becomes "#FF8800".
        String hexColorS = String.format("#%06X", (0xFFFFFF & getColor(R.color.PColor)));
        subscribeButton.getBackground().setColorFilter(Color.parseColor(hexColorS), PorterDuff.Mode.MULTIPLY);
        subscribeButton.setOnClickListener(new SubscribeAction(appState) {
            @Override
            public void onClick(View view) {
                // Without a connection no store is contacted, and the DeviceNeedsInternet alert is
                // shown instead.
                if (isNetworkAvailable()) {
                    if (market.equals("Google")) {
                        // Google: the purchase starts only if the device supports subscription
                        // payments, and it buys whatever selectedPackage the offerings callback
                        // has set by then; PurchaseListener receives this step.
                        Purchases.canMakePayments(SettingsSubscription.this, Collections.singletonList(BillingFeature.SUBSCRIPTIONS), new PurchaseStep() {
                            @Override
                            public void onReceived(Boolean result) {
                                if (result) { Purchases.getSharedInstance().purchasePackage(SettingsSubscription.this, selectedPackage, new PurchaseListener(this)); }else{
                                    showAlert(getString(R.string.Alert),getString(R.string.GoogleAccountPurchaseNotAvailable));
                                }
                            }
                        });
                    } else if (market.equals("Amazon")) {
                            // The Amazon result arrives in onPurchaseResponse through the listener
                            // registered in onCreate.
                            PurchasingService.purchase(amazonPremiumSku);
                            Log.e("TAPRO33","purchase Amazon");
                    } else {
                        // Start the Samsung payment screen for the monthly subscription
                        samsungHelper.startPayment(samsungMonthlySku2, passThroughParam, true, SettingsSubscription.this);
                    }
                } else {
                    showAlert(getString(R.string.Alert),getString(R.string.DeviceNeedsInternet));
                }
            }
        });
        // An empty text view acts as a spacer before the subscribe button.
        TextView horizontalSpace1 = new TextView(this);
        horizontalSpace1.setText("");
        buttonLayout.addView(horizontalSpace1);
        buttonLayout.addView(subscribeButton);
        subLayout.addView(priceLayout);
        subLayout.addView(buttonLayout);

        TextView manageButton = new TextView(this);
        manageButton.setText(getString    (R.string.Manage).toUpperCase(Locale.getDefault()));
        manageButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        manageButton.setTypeface(null, Typeface.BOLD);
        if (darkMode) {  manageButton.setTextColor(getColor(R.color.ToolBarColorDark)); }else{  manageButton.setTextColor(getColor(R.color.ToolBarColor)); }
        manageButton.setPadding(paddingUnit*3, paddingUnit*2, paddingUnit*3, paddingUnit*2);
        manageButton.setBackgroundResource(typedValue.resourceId);
        manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the store's own subscription management page through ACTION_VIEW; there is
                // no Samsung branch because the button is never added on that market.
                if (market.equals("Google")) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/account/subscriptions?package=com.apps.ips.teacheraidepro3"));
                    startActivity(i);
                }
                if (market.equals("Amazon")) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("amzn://apps/library/subscriptions"));
                    startActivity(i);
                }
            }
        });
//        Restore
        LinearLayout restoreLayout = new LinearLayout (this);
        restoreLayout.setOrientation(LinearLayout.VERTICAL);
        restoreLayout.setPadding(paddingUnit,paddingUnit*2,paddingUnit,paddingUnit*2);
        TextView restoreMessage = new TextView(this);
        restoreMessage.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        restoreMessage.setText(getString(R.string.RestoreSubscriptionExplanation));
        restoreMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        if (darkMode) {  restoreMessage.setTextColor(Color.rgb(230, 230, 230)); }else{  restoreMessage.setTextColor(Color.rgb(30, 30, 30)); }
        restoreMessage.setPadding(paddingUnit*3, paddingUnit*2, paddingUnit*3, paddingUnit*4);

        refreshButton=new TextView(this);
        refreshButton.setText(getString(R.string.Refresh));
        refreshButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        refreshButton.setTypeface(null, Typeface.BOLD);
        if (darkMode) {  refreshButton.setTextColor(getColor(R.color.ToolBarColorDark)); }else{  refreshButton.setTextColor(getColor(R.color.ToolBarColor)); }
        refreshButton.setPadding(paddingUnit*3,paddingUnit*2,paddingUnit*3,paddingUnit*2);
        refreshButton.setBackgroundResource(typedValue.resourceId);
        refreshButton.setOnClickListener(new RestoreAction(appState) {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()) {
                    if (market.equals("Google")) {
                        Purchases.canMakePayments(SettingsSubscription.this, Collections.singletonList(BillingFeature.SUBSCRIPTIONS), new RestoreStep() {
                            @Override
                            public void onReceived(Boolean result) {
                                // RestorePurchaseListener receives this RestoreStep, which links
                                // back to the action, the activity and the app state.
                                if (result) {  Purchases.getSharedInstance().restorePurchases(new RestorePurchaseListener(this)); }else{
                                    showAlert(getString(R.string.Alert),getString(R.string.GoogleAccountPurchaseNotAvailable));
                                }
                            }
                        });
                    } else  if (market.equals("Amazon")) {
                        // Amazon: with false, only updates since the previous request are
                        // returned; the receipts arrive in onPurchaseUpdatesResponse.
                        PurchasingService.getPurchaseUpdates(false);
                    }else if (market.equals("SS")) {
                        // Samsung: a restore reuses the owned-list check, which grants on a
                        // matching item.
                        samsungHelper.getOwnedList("all",SettingsSubscription.this);
                    }
                } else {
                    showAlert(getString(R.string.Alert),getString(R.string.DeviceNeedsInternet));
                }
            }
        });


        // Only the explanation goes into restoreLayout; the refresh button sits in the card's
        // manage row.
        restoreLayout.addView(restoreMessage);
//Sub Sub Layout
        LinearLayout cardLayout = new LinearLayout (this);
        cardLayout.setGravity(Gravity.CENTER);
        cardLayout.setOrientation(LinearLayout.VERTICAL);
        cardLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        cardLayout.setBackgroundResource(R.drawable.rounded_rectangle);
        if (darkMode){cardLayout.getBackground().setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);}
        cardLayout.setElevation(10.0f);
        cardLayout.addView(subLayout);
        LinearLayout manageLayout=new LinearLayout(this);
        manageLayout.setOrientation(LinearLayout.HORIZONTAL);
        manageLayout.setGravity(Gravity.CENTER);
        // On the "SS" market the manage row shows only the refresh button.
        if(!market.equals("SS")) {
            manageLayout.addView(manageButton);
        }
        manageLayout.addView(refreshButton);
        cardLayout.addView(manageLayout);
        mainLayout.addView(statementText);
        mainLayout.addView(cardLayout);
        mainLayout.addView(restoreLayout);


        // A ScrollView takes a single child, so mainLayout wraps all the content.
        scrollView.addView(mainLayout);
        lowestLayout.addView(scrollView);
        setContentView(lowestLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {getMenuInflater().inflate(R.menu.menu_blank, menu); return true;}
    @Override
    public void onDestroy() {super.onDestroy(); }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) { if (item.getItemId() == android.R.id.home) {finish();}  return super.onOptionsItemSelected(item); }
    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        ProductDataResponse.RequestStatus status = response.getRequestStatus();
        Log.d("TeacherAideAmazon", "onProductDataResponse: RequestStatus (" + status + ")");
        switch (status) {
            case SUCCESSFUL:
                Log.d("TeacherAideAmazon", "onProductDataResponse: " + response.getProductData().toString());

                final Set<String> unavailableSkus = response.getUnavailableSkus();

                Log.d("TeacherAideAmazon", "onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");

                // Only amazonPremiumSku is priced; unavailable SKUs are only counted in the log.
                if (response.getProductData().containsKey(amazonPremiumSku)){
                    priceView.setText(response.getProductData().get(amazonPremiumSku).getPrice()+"/"+ getString(R.string.Month));}

                break;

            // On failure the price text stays empty, and no new request is made here.
            case FAILED:
            case NOT_SUPPORTED:
                Log.d("TeacherAideAmazon", "onProductDataResponse: failed, should retry request");
                break;
        }
    }
    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        final String requestId = purchaseResponse.getRequestId().toString();
        final String userId = purchaseResponse.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();

        Log.d("TeacherAideAmazon", "onPurchaseResponse: requestId (" + requestId +
                ") userId (" + userId + ") purchaseRequestStatus (" + status + ")");
        final Receipt purchaseReceipt = purchaseResponse.getReceipt();

        // SUCCESSFUL and ALREADY_PURCHASED both send the receipt through the same grant path; any
        // other status falls through without changing the screen.
        switch (status) {

            case SUCCESSFUL:
                purchaseResponse.getRequestId().toString();

                // Grant entitlement.
                handleSubscriptionReceipt(purchaseReceipt, purchaseResponse.getUserData());
                break;
            case ALREADY_PURCHASED:
                purchaseResponse.getRequestId().toString();

                handleSubscriptionReceipt(purchaseReceipt, purchaseResponse.getUserData());
                break;
        }

    }
    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                Log.d("TeacherAideAmazon", "successful purchase updates" + response.toString());

                // Every receipt in this page goes through handleSubscriptionReceipt, so any valid
                // premium subscription receipt among them grants access.
                for (Receipt receipt : response.getReceipts()) {
                    Log.d("TeacherAideAmazon", "receipt: " + receipt.toString());

                    response.getRequestId().toString();

                    handleSubscriptionReceipt(receipt, response.getUserData());
                }
                // Updates arrive in pages; hasMore requests the next page, which comes back in
                // another call of this method.
                if (response.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d("TeacherAideAmazon", "not supported purchase updates");
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Amazon state is refreshed on every resume, so a purchase finished in the store app shows
        // up on return.
        if (market.equals("Amazon")) {
            PurchasingService.getUserData();
            PurchasingService.getPurchaseUpdates(false);
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        GlobalVar appState = (GlobalVar) getApplicationContext();
        // Rereading purchased here makes a grant that was recorded in GlobalVar while the screen
        // was stopped appear on return.
        subscribed=appState.purchased;
        if (market.equals("Amazon")) {
            final Set<String> productSkus = new HashSet<String>();
            productSkus.add(amazonPremiumSku);
            // The answer arrives in onProductDataResponse, which sets the price text.
            PurchasingService.getProductData(productSkus);
            Log.v("TeacherAideAmazon", "Validating SKUs with Amazon");

        }
        // Active: the status turns to the active text, and the price, subscribe and refresh views
        // are hidden, as in the grant paths.
        if (subscribed) {
            statusView.setText(getString(R.string.ActiveText));
            statusView.setTextColor(getColor(R.color.PColor));
            subscribeButton.setVisibility(View.INVISIBLE);
            priceView.setVisibility(View.INVISIBLE);
            refreshButton.setVisibility(View.INVISIBLE);
        } else {
            // Not subscribed: only the status text and color change; the visibility of the other
            // views is left as it was.
            statusView.setText(getString(R.string.NotSubscribed));
            statusView.setTextColor(getColor(R.color.UAColor));
        }
    }
    @Override
    public void onUserDataResponse(UserDataResponse response) {
        final UserDataResponse.RequestStatus status = response.getRequestStatus();
        // Only a successful response is logged; the user id and marketplace are not stored.
        switch (status) {
            case SUCCESSFUL:
                Log.d("TeacherAideAmazon", "onUserDataResponse: get user id (" + response.getUserData().getUserId()
                        + ", marketplace (" + response.getUserData().getMarketplace() + ") ");
                break;
        }
    }
}
