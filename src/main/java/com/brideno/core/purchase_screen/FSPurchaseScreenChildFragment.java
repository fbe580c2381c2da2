/*
 * Builds the first page of the full-screen purchase flow: a title, descriptions, legal links and
 * one tappable row per parent product of the item being bought. The host calls setListener,
 * setColorHex and setItemToPurchase before the view is created. onCreateView then inflates the
 * layout, setUpView styles the text and setUpBuyOrSubscribe adds the product rows. A tapped row
 * goes through purchaseProduct, which either launches the purchase flow or, for a user who is not
 * logged in, asks the listener to show sign-up. Without an item to purchase, the fragment restarts
 * the main activity instead.
 */
package com.brideno.core.purchase_screen;

import android.accounts.AccountManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brideno.core.ItemToPurchase;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Product;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.helper.CheckoutApp;
import com.brideno.helper.TextResourceProvider;

import java.util.ArrayList;

public class FSPurchaseScreenChildFragment extends LVAFragment {

    private static final int REQUEST_CODE_EMAIL = 1;

    /**
     * Root inflated in setUpPurchaseFragment; setUpView writes through it, so it must be set
     * first.
     */
    private ViewGroup viewGroup;
    /**
     * Receives sign-up and login requests; when null, those requests do nothing.
     */
    private PurchaseScreenInterface listener;
    /**
     * Must be set before onCreateView; null sends the fragment down the app-restart path.
     */
    private ItemToPurchase itemToPurchase;

    private TextView txTitle;
    private TextView txDescription;
    private LinearLayout lnPurchaseBtn;
    private TextView txSubDescription;
    private TextView txPrivacyAndContract;

    /**
     * Pixel sizes derived from screen density in setUpView; detailsButtonWidth also sets the
     * landscape title padding.
     */
    private int cornerRadius;
    private int closeButtonWidth;
    private int detailsButtonWidth;
    private int buttonMargin;
    private int buttonPadding;
    private int layoutMargin;
    private int buttonCornerRadius;

    /**
     * Colour ints supplied by setColorHex; textHEX colours the four text views and the links.
     */
    private int buttonHEX;
    private int buttonFontHEX;
    private int backgroundHEX;
    private int textHEX;

    public void setListener(PurchaseScreenInterface listener){this.listener = listener;}

    public void setItemToPurchase(ItemToPurchase itemToPurchase) {
        this.itemToPurchase = itemToPurchase;
    }

    /**
     * Only stores the values, which take effect when setUpView runs, so call this before the view
     * is created.
     */
    public void setColorHex(int buttonHEX, int buttonFontHEX, int backgroundHEX, int textHEX) {
        this.buttonHEX = buttonHEX;
        this.buttonFontHEX = buttonFontHEX;
        this.backgroundHEX = backgroundHEX;
        this.textHEX = textHEX;
    }

    /**
     * Returns the purchase layout, or, when no item was set, a placeholder view after finishing
     * the main activity, clearing volleyCache and starting the activity again with its own launch
     * intent.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e("PurchaseScreen", "FSPurchaseScreenChildFragment onCreateView");
        //if fragment was called without an item to purchase - for safety reset
        if (itemToPurchase == null) {
            ViewGroup view;
            //reset
            view = (ViewGroup) inflater.inflate(R.layout.activity_main, container, false);
            //restart app
            Intent intent = LVATabUtilities.mainActivity.getIntent();
            LVATabUtilities.mainActivity.finish();
            LVATabUtilities.volleyCache.clear();
            startActivity(intent);

            return view;
        }

        // Resize mode lets the window shrink for the keyboard while this screen is shown;
        // onDestroyView switches back to pan.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return setUpPurchaseFragment(inflater, container);
    }

    @Override
    public void onDestroyView() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onDestroyView();
    }

    /**
     * Only REQUEST_CODE_EMAIL is acted on: the returned account name is read and logged. A null
     * data intent throws inside the try and is caught there.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        {

            Log.e("BRIDENO", "LVAPurchaseFragment onActivityResult");
            Log.e("BRIDENO", "requestCode - " + String.valueOf(requestCode));
            Log.e("BRIDENO", "REQUEST_CODE_EMAIL - " + REQUEST_CODE_EMAIL);

            switch (requestCode) {
                case REQUEST_CODE_EMAIL:
                    try {
                        // Check data to retrieve ACCOUNT_NAME
                        String account = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

                        Log.e("BRIDENO", "ACCOUNT NAME RETURNED - " + account);

                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception f)
                        {
                            f.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Views are looked up before setUpView runs, because setUpView writes to all of them; the
     * purchase rows are added last.
     */
    public ViewGroup setUpPurchaseFragment(LayoutInflater inflater, ViewGroup container) {
        viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_purchase_fullscreen_child_content, container, false);

        // setup view
        txTitle = (TextView) viewGroup.findViewById(R.id.text_title);
        txDescription = (TextView) viewGroup.findViewById(R.id.text_purchase_description);
        lnPurchaseBtn = (LinearLayout) viewGroup.findViewById(R.id.ln_purchase_button);
        txSubDescription = viewGroup.findViewById(R.id.text_purchase_sub_description);
        txPrivacyAndContract = viewGroup.findViewById(R.id.text_purchase_privacy_and_contact);
        setUpView();

        // Purchase buttons
        setUpBuyOrSubscribe();
        return viewGroup;
    }

    /**
     * Adds rows only when the item has parent products available. Subscription rows go straight
     * into the container in list order; one-off rows are collected and appended afterwards.
     * Example: parents [A one-off, B subscription, C subscription] give rows B, C, A.
     */
    private void setUpBuyOrSubscribe() {
        // One purchase button per parent product
        Boolean subscriptionPurchase;
        Boolean freeTrial;
        String descriptionText;
        String buttonText;
        String freeTrialText = "";

        ArrayList<View> normalProducts = new ArrayList<>();

        if (itemToPurchase.parentProductAvailableForPurchase()) {
            String[] parentProducts=itemToPurchase.parentProducts();
            subscriptionPurchase = false;
            // Stays true and enables the rows unless the first product ID is an empty string;
            // later entries are not checked.
            freeTrial = true;

            if (parentProducts[0].equals(""))
            {
                freeTrial = false;
            }

            if (freeTrial) {                                   ///// PARENT PRODUCT VERSION
                lnPurchaseBtn.setPadding(0,0,0,0);

                for (String itemProduct: parentProducts){
                    // Each ID must resolve to a product, since its fields are read directly.
                    Product product = LVATabUtilities.getProduct(itemProduct);

                    if (product.getProductType().equals("subscription")) {
                        subscriptionPurchase = true;
                        // Subscription rows show the subscription label, plus the trial label in
                        // brackets unless the trial value is the string "0", e.g. "Monthly
                        // (Trial)"; the product name goes in the description.
                        buttonText = LVATabUtilities.getLocalizedString(product.getSubscriptionDisplay());
                        if (!product.getSubscriptionTrial().equals("0")) {
                            freeTrialText = LVATabUtilities.getLocalizedString(product.getTrialDisplay());
                            buttonText += " (" + freeTrialText + ")";
                        }
                        descriptionText = product.getDisplayName();
                    }else {
                        // One-off products use their name as the button text and have no
                        // description line.
                        subscriptionPurchase = false;
                        buttonText = product.getDisplayName();
                        descriptionText = "";
                    }

                    final String parentProductID = itemProduct.toLowerCase();

                    View v = createItemPurchase(buttonText, product.getPrice(), descriptionText);

                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            purchaseProduct(parentProductID);
                        }
                    });

                    if (subscriptionPurchase) {
                        lnPurchaseBtn.addView(v);
                    } else {
                        normalProducts.add(v); // in case both product > add subscription first normal product after
                    }
                }
            }
        }

        // For not subscription products
        for(View productView: normalProducts){
            // Appended after the loop so one-off products sit below every subscription row.
            lnPurchaseBtn.addView(productView);
        }
    }


    /**
     * Multiplies screen density by fixed dp values and truncates with the int cast: density 1.5
     * gives cornerRadius 10 (from 10.5) and buttonCornerRadius 6. The method then sets colour and
     * font on all text, fills in the texts and links, and pads the title in landscape.
     */
    private void setUpView() {
        cornerRadius = (int) (LVATabUtilities.getScreenDensity() * 7);
        buttonCornerRadius = (int) (LVATabUtilities.getScreenDensity() * 4);
        closeButtonWidth = (int) (LVATabUtilities.getScreenDensity() * 40);
        detailsButtonWidth = (int) (LVATabUtilities.getScreenDensity() * 40);
        buttonMargin = (int) (LVATabUtilities.getScreenDensity() * 2);
        buttonPadding = (int) (LVATabUtilities.getScreenDensity() * 8);
        layoutMargin = LVATabUtilities.dpToPx(15);
        viewGroup.setBackgroundColor(Color.TRANSPARENT);

        //add color, font
        txTitle.setTextColor(textHEX);;
        txDescription.setTextColor(textHEX);
        txSubDescription.setTextColor(textHEX);
        txPrivacyAndContract.setTextColor(textHEX);

        txTitle.setTypeface(LVATabUtilities.getCustomFont1());
        txDescription.setTypeface(LVATabUtilities.getCustomFont1());
        txSubDescription.setTypeface(LVATabUtilities.getCustomFont1());
        txPrivacyAndContract.setTypeface(LVATabUtilities.getCustomFont1());



        //set title
        txTitle.setText(TextResourceProvider.getTitleCustomPurchaseScreen2());

        //set description
        txDescription.setText(TextResourceProvider.getDescriptionCustomPurchaseScreen2());

        //set sub description

        if (Utilities.subscriptionBundlesOnOffer()) {
            // The app title plus a localized note, shown only when subscription bundles are on
            // offer; otherwise the text is set empty.
            String subDescription = LVATabUtilities.getAppProperty("AndroidTitle") + " "
                    + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity
                    .getString(R.string.subscription_text));

            txSubDescription.setText(subDescription);
        }else{
            txSubDescription.setText("");
        }

        //set privacy policy
        String termsOfServiceText = LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity
                .getString(R.string.by_subscribing_you_agree_to_our));
        // Appends the terms and privacy links, then a bold help line with a contact link, with
        // every label localized.
        termsOfServiceText += "<br/><a href=\"https://app-vendor.example/terms-and-conditions/\"><u>"
                + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity
                .getString(R.string.terms_of_service)) +"</u></a>"
                + " "
                + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity
                .getString(R.string.and))
                + " " + "<a href=\"https://app-vendor.example/privacy-policy/\"><u>"
                + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity
                .getString(R.string.privacy_policy))
                + "</u></a>.<br/><br/><b>"
                + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity
                .getString(R.string.need_help)) + "<a href=\"https://app-vendor.example/contact-us/\"><u>"
                + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity
                .getString(R.string.contact_us)) + "</u></a></b>";
        // Html.fromHtml turns the anchors into URL spans, and LinkMovementMethod makes them
        // respond to taps.
        txPrivacyAndContract.setText(Html.fromHtml(termsOfServiceText));
        txPrivacyAndContract.setClickable(true);
        txPrivacyAndContract.setMovementMethod(LinkMovementMethod.getInstance());
        txPrivacyAndContract.setLinkTextColor(textHEX);

        // fix ux for screen orientation landscape
        int pagerUXFixMargin = 0;
        // In landscape the title is padded on both sides by twice detailsButtonWidth: at density 2
        // that is 80 × 2 = 160 pixels each side.
        if (getResources().getConfiguration().orientation == (Configuration.ORIENTATION_LANDSCAPE)) {
            pagerUXFixMargin = detailsButtonWidth * 2;
            txTitle.setPadding(pagerUXFixMargin,0,pagerUXFixMargin,0);
        }
    }
    /**
     * Returns a new rounded rectangle filled with the HighlightHEX app property, which is read
     * without a leading hash. The corner radius is 10 pixels at any density. A value that is not
     * valid hex falls back to red.
     */
    public GradientDrawable getGradientButtonBackground() {
        // Create a new gradient
        GradientDrawable drawable = new GradientDrawable();
        // Set as a rectangle
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Set rounded corners
        drawable.setCornerRadius(10);

        try {
            drawable.setColor(Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")));
        } catch (NumberFormatException e){
            // colorkey may not be in colorkey format
            drawable.setColor(Color.RED);
        }

        return drawable;
    }

    /**
     * Inflates one row with white name, price and description text. The price is localized first;
     * an empty price or description leaves that view as the layout defines it. The row fills the
     * width, with 5 dp above and below.
     */
    public View createItemPurchase(String content, String price, String description) {
        price = LVATabUtilities.getLocalizedString(price);
        // Inflated without a parent, so the layout params are set explicitly below.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_purchase_fullscreen, null);
        v.setBackground(getGradientButtonBackground());
        TextView tv_content = v.findViewById(R.id.tv_content);
        tv_content.setTextColor(Color.WHITE);
        TextView tv_price = v.findViewById(R.id.tv_price);
        tv_price.setMinWidth(LVATabUtilities.dpToPx(55));
        tv_price.setTextColor(Color.WHITE);
        TextView tx_description = v.findViewById(R.id.tx_description);
        tx_description.setTextColor(Color.WHITE);

        tv_content.setText(content);
        if (!TextUtils.isEmpty(price))
            tv_price.setText(price);
        if (!TextUtils.isEmpty(description))
            tx_description.setText(description);

        Log.e("BRIDENO", "Buy Parent Button Text - " + String.valueOf(content));

        //add into view
        LinearLayout.LayoutParams layoutParams = new LinearLayout.
                LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, LVATabUtilities.dpToPx(5), 0, LVATabUtilities.dpToPx(5));
        v.setLayoutParams(layoutParams);

        return v;
    }

    /**
     * Stores the product ID in LVATabUtilities.productBeingPurchased before branching, so it is
     * set on both paths. A logged-in user goes straight to the purchase flow; otherwise the
     * listener is asked for sign-up.
     */
    public void purchaseProduct(String productBeingPurchased) {
        // Purchase Parent Product
        Log.e("BRIDENO", "Purchase product!");
        LVATabUtilities.productBeingPurchased = productBeingPurchased;


        if (LVATabUtilities.iabHelper != null) { LVATabUtilities.iabHelper.flagEndAsync(); }


        // If The User Is Logged In Then Complete The Purchase - Otherwise: Sign up first
        if (!CheckoutApp.loggedIn()) {
            showAccountCreationScreen();
        } else {
            Utilities.launchPurchaseFlow(productBeingPurchased);
        }

    }

    /**
     * Both screen requests go through the host listener and do nothing when none is set.
     */
    public void showAccountCreationScreen() {
        if(listener != null){
            listener.showSignUpScreen();
        }
    }

    public void showLoginScreen() {
        if(listener != null){
            listener.showLoginScreen();
        }
    }

}
