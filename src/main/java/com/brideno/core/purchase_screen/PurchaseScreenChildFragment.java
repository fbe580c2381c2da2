/*
 * Builds the body of a purchase screen in one of three modes, chosen by flags that callers set
 * before the view is created: a list of buyable products, a login form, or an account-creation
 * form. Callers first set the listener, the item, the colours and the mode flags through the
 * setters, because setUpPurchaseFragment reads them once while it builds the views. Product rows
 * call purchaseProduct, which starts the purchase flow or, for a user who is not logged in, asks
 * the listener for the sign-up screen. Form input is copied into static user fields on
 * LVATabUtilities, and the PurchaseScreenInterface listener handles the return to the app, reloads
 * and switching between screens.
 */
package com.brideno.core.purchase_screen;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.brideno.config.LoginConfig;
import com.brideno.core.ItemToPurchase;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Product;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.api.modules.response.LoginResponse;
import com.brideno.helper.CheckoutApp;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.ShowDialogMessage;
import com.brideno.refactor.navigator.MainActivity;
import com.brideno.refactor.requestApi.LoginCustomer;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment whose whole layout is decided when the view is created; changing a mode flag or colour
 * afterwards has no effect until the view is built again, which the listener's reloadCurrentScreen
 * or the show*Screen callbacks are used for.
 */
public class PurchaseScreenChildFragment extends LVAFragment {
    /**
     * Request code checked in onActivityResult; a result with this code puts the returned account
     * name into the email field.
     */
    private final static int REQUEST_CODE_EMAIL = 1;
    private SwitchCompat showPassword;
    private LinearLayout lnSwitchBtn;
    private TextView txShowPass;
    /**
     * The three form fields stay null unless the matching create*View method ran for the current
     * mode, which is why the submit handlers check some of them for null before reading.
     */
    private EditText emailAddressET;
    private EditText nameET;
    private EditText passwordET;
    /**
     * underlineView and icClearEdt are overwritten by each create*View call, so after a form is
     * built they hold only the row created last.
     */
    private View underlineView;
    private ImageView icClearEdt;
    /**
     * Both false shows the product list; if both are true the login form wins, because
     * setUpPurchaseFragment tests showLoginScreen before showAccountCreationScreen.
     */
    private Boolean showAccountCreationScreen = false, showLoginScreen = false;
    private PurchaseScreenInterface listener;
    private ItemToPurchase itemToPurchase;
    /**
     * Background colour for product rows, chosen in onCreateView from the ColorScheme property
     * before createItemPurchase runs; it is 0 until then.
     */
    private int colorItemPurchase = 0;

    public void setListener(PurchaseScreenInterface listener){
        this.listener = listener;
    }

    public void setItemToPurchase(ItemToPurchase itemToPurchase){
        this.itemToPurchase = itemToPurchase;
    }

    /**
     * Colour ints for buttons, button text, the page background and body text; they stay 0, fully
     * transparent, unless setColorHex is called before the view is built.
     */
    private int buttonHEX, buttonFontHEX, backgroundHEX, textHEX;
    public void setColorHex(int buttonHEX, int buttonFontHEX, int backgroundHEX, int textHEX) {
        this.buttonHEX = buttonHEX;
        this.buttonFontHEX = buttonFontHEX;
        this.backgroundHEX = backgroundHEX;
        this.textHEX = textHEX;
    }

    public void setShowLogin(boolean b){
        showLoginScreen = b;
    }

    public void setShowAccountCreation(Boolean _b){
        showAccountCreationScreen = _b;
    }

    /**
     * True when the fragment is in either form mode rather than showing the product list.
     */
    public boolean isFragmentLoginOrSignUpAdded() {
        return showLoginScreen || showAccountCreationScreen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("PurchaseScreen", "PurchaseScreenChildFragment onCreateView");
        // Without an item and its type the product list cannot be built, so this restarts the main
        // activity with its own intent, clears the volley cache, and returns a throwaway layout so
        // onCreateView still returns a view.
        if (itemToPurchase == null || itemToPurchase.getItemType() == null) {
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.activity_main, container, false);

            Intent intent = LVATabUtilities.mainActivity.getIntent();
            LVATabUtilities.mainActivity.finish();
            LVATabUtilities.volleyCache.clear();
            startActivity(intent);
            return layout;
        }
        // Resize mode lets the form fields move above the soft keyboard; onDestroyView puts the
        // window back to pan mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        String colorScheme;
        // A missing ColorScheme property is treated as Light.
        if (LVATabUtilities.appProperties.get("ColorScheme") != null)
            colorScheme = LVATabUtilities.appProperties.get("ColorScheme");
        else
            colorScheme = "Light";

        // Any scheme other than exactly "Light" gives dark rows (#222222); Light gives near-white
        // rows (#F5F5F5).
        if (colorScheme != null && !colorScheme.equals("Light"))
            colorItemPurchase = Color.parseColor("#222222");
        else
            colorItemPurchase = Color.parseColor("#F5F5F5");
        return setUpPurchaseFragment(inflater, container);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Undo the resize mode set in onCreateView so other screens in the same window get pan
        // behaviour again.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Log.e("BRIDENO", "PurchaseFragment onResume");
        super.onResume();
    }

    /**
     * Copies the current field text into static PurchaseScreen fields so it can be restored after
     * a refresh; if any field was never built, the NullPointerException is caught and all three
     * saved values are cleared, including any copied before the failure.
     */
    public void saveEmailPassword(){
        try{
            PurchaseScreen.emailBeforeRefresh = emailAddressET.getText().toString();
            PurchaseScreen.nameBeforeRefresh = nameET.getText().toString();
            PurchaseScreen.passwordBeforeRefresh = passwordET.getText().toString();
        }catch (Exception e){
            e.printStackTrace();
            PurchaseScreen.emailBeforeRefresh = "";
            PurchaseScreen.passwordBeforeRefresh = "";
            PurchaseScreen.nameBeforeRefresh = "";
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Pixel sizes filled in at the start of setUpPurchaseFragment; createPurchaseButton and
     * createItemPurchase read them, so they must not be called before that method.
     */
    private int buttonCornerRadius;
    private int closeButtonWidth;
    private int buttonMargin;
    private int buttonPadding;

    public ViewGroup setUpPurchaseFragment(LayoutInflater inflater, ViewGroup container) {
        // One dp in pixels, truncated to an int: at density 2.625 this is 2, so the later 15 *
        // margin gives 30 px instead of about 39.
        int margin = (int) LVATabUtilities.getScreenDensity();
        int largeMargin = (int) (40*LVATabUtilities.getScreenDensity());
        int padding = LVATabUtilities.dpToPx(15);

        // At density 3 these give a 12 px corner radius, a 120 px icon circle, 6 px button margins
        // and 24 px button padding.
        buttonCornerRadius = (int) (4*LVATabUtilities.getScreenDensity());
        closeButtonWidth = (int) (40*LVATabUtilities.getScreenDensity());
        buttonMargin = (int) (2*LVATabUtilities.getScreenDensity());
        buttonPadding = (int) (8*LVATabUtilities.getScreenDensity());

        ViewGroup layoutMain = (ViewGroup) inflater.inflate(R.layout.fragment_purchase_child_content, container, false);

        // All views below come from the freshly inflated layout; layoutPurchaseButtonLL is the
        // container that receives the product rows or the form fields.
        LinearLayout layoutPurchaseMain = (LinearLayout) layoutMain.findViewById(R.id.purchase_child_main_ll);
        LinearLayout layoutPurchaseButtonLL = (LinearLayout) layoutMain.findViewById(R.id.ll_purchase_button);
        TextView txtTitle = (TextView) layoutMain.findViewById(R.id.text_video_title);
        TextView txtDescription = (TextView) layoutMain.findViewById(R.id.text_purchase_description);
        TextView txtPrivacyPolicy = (TextView) layoutMain.findViewById(R.id.text_purchase_privacy);
        TextView txtPurchaseOptions = (TextView) layoutMain.findViewById(R.id.text_purchase_login);

        txtTitle.setTypeface(LVATabUtilities.getCustomFont1(), Typeface.BOLD);
        txtDescription.setTypeface(LVATabUtilities.getCustomFont1());
        txtPrivacyPolicy.setTypeface(LVATabUtilities.getCustomFont1());
        txtPurchaseOptions.setTypeface(LVATabUtilities.getCustomFont1());

        layoutPurchaseMain.setBackgroundColor(backgroundHEX);
        layoutPurchaseButtonLL.setPadding(padding, 0, padding, 0);

        txtTitle.setTextColor(textHEX);

        txtDescription.setTextColor(textHEX);
        txtDescription.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.which_option_to_purchase)));
        txtPrivacyPolicy.setTextColor(textHEX);
        // An empty or "0" DownloadsAvailable value selects the stream-only notice; a missing
        // property or any other value selects the stream-and-download notice.
        if (LVATabUtilities.appProperties.get("DownloadsAvailable") != null && (LVATabUtilities.appProperties.get("DownloadsAvailable").equals("")
                || LVATabUtilities.appProperties.get("DownloadsAvailable").equals("0")))
            txtPrivacyPolicy.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.video_will_be_available_to_stream)));
        else
            txtPrivacyPolicy.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.video_will_be_available_to_stream_and_download)));

        // In landscape the title gets 80 dp of side padding (largeMargin * 2) on each side.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            txtTitle.setPadding(largeMargin * 2, 0, largeMargin * 2, 0);
        }

        // Product-list mode: both form flags are false.
        if (!showLoginScreen && !showAccountCreationScreen) {

            txtTitle.setText(itemToPurchase.getTitle());

            // For the Pivotshare data source the sign-in link is set here; the same link is set
            // again after the product rows for every data source.
            if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
                txtPurchaseOptions.setVisibility(View.VISIBLE);
                txtPurchaseOptions.setTextColor(textHEX);
                txtPurchaseOptions.setText(Html.fromHtml(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.already_have_an_account)) + " <u>" + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.sign_in)) + "</u>."));
                txtPurchaseOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoginScreen();
                    }
                });
            }
            Log.e("BRIDENO", "Checking purchase options for - " + itemToPurchase.getProductId());

            // Preferences file named after the package; the flag read here is only logged.
            SharedPreferences settings = LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE);
            Boolean alreadyMadeAPurchase = settings.getBoolean("AlreadyMadeAPurchase", false);
            Boolean parentProductAvailableForPurchase = itemToPurchase.parentProductAvailableForPurchase();

            Log.e("BRIDENO", "alreadyMadeAPurchase - " + alreadyMadeAPurchase);
            Log.e("BRIDENO", "parentProductAvailableForPurchase - " + parentProductAvailableForPurchase);

            List<View> listViewPurchase = new ArrayList<>();

            Log.e("BRIDENO", "parentProductAvailableForPurchase is - " + parentProductAvailableForPurchase);
            // Rows are built only when the item reports its parent products as purchasable.
            if (parentProductAvailableForPurchase) {
                String[] parentProducts = itemToPurchase.parentProducts();
                boolean only_subscriptions = true;
                boolean hasSubscription = false;

                // An empty first entry means there is nothing to list, so the default padding and
                // the item title are kept.
                if (!parentProducts[0].equals("")) {
                    layoutPurchaseButtonLL.setPadding(0, 0, 0, 0);

                    // Each parent product id becomes one row whose click buys that product.
                    for (int i = 0; i < parentProducts.length; i++) {
                        Log.e("BRIDENO", "parentProducts[" + i + "]");
                        Log.e("BRIDENO", "parentProducts[" + i + "] - " + parentProducts[i]);

                        Product product = LVATabUtilities.getProduct(parentProducts[i]);

                        String _productDisplayName;

                        // Subscription rows show the subscription text, then the trial text in
                        // brackets when the trial value is not "0", then the display name in small
                        // type on a second line; other products show only the display name.
                        if (product.getProductType().equals("subscription")) {
                            hasSubscription = true;
                            String subscriptionStringToDisplay = LVATabUtilities.getLocalizedString(product.getSubscriptionDisplay());

                            if (!product.getSubscriptionTrial().equals("0")) {
                                subscriptionStringToDisplay += " (" + LVATabUtilities.getLocalizedString(product.getTrialDisplay()) + ")";
                            }

                            _productDisplayName = subscriptionStringToDisplay + "<br /><small>" + product.getDisplayName() + "</small>";
                        } else {
                            only_subscriptions = false;
                            _productDisplayName = product.getDisplayName();
                        }

                        // The id is lowercased and copied into a final local so each row's click
                        // handler buys its own product.
                        final String parentProductID = parentProducts[i].toLowerCase();
                        View viewItemPurchase = createItemPurchase(_productDisplayName, product.getPrice());

                        viewItemPurchase.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                purchaseProduct(parentProductID);
                            }
                        });

                        // Subscription rows are added to the container at once, while other rows
                        // are held back and appended after the loop, so all subscriptions appear
                        // first, each group in list order.
                        if (product.getProductType().equals("subscription"))
                            layoutPurchaseButtonLL.addView(viewItemPurchase);
                        else
                            listViewPurchase.add(viewItemPurchase);

                        // The heading is rewritten on every pass from the flags so far, so the
                        // last pass decides: only subscriptions gives the subscription-only text,
                        // any mix gives the subscribe-or-purchase text, and only one-time products
                        // keeps the item title. Any exception here is swallowed and the text stays
                        // as it was.
                        try {
                            if (hasSubscription && only_subscriptions) {
                                // Replace the text IF the account only has subscriptions
                                String record_to = LVATabUtilities.getAppProperty("CustomPurchaseScreen2_SubscriptionOnly_Text1");
                                if (!record_to.equals(""))
                                    txtTitle.setText(LVATabUtilities.getLocalizedString(record_to));
                                else
                                    txtTitle.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.subscribe_now))));

                                record_to = LVATabUtilities.getAppProperty("CustomPurchaseScreen2_SubscriptionOnly_Text2");
                                if (!record_to.equals(""))
                                    record_to = LVATabUtilities.getLocalizedString(record_to);
                                else
                                    record_to = LVATabUtilities.getLocalizedString(LVATabUtilities.getLocalizedString("For unlimited access to the") + " %@ " + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.vid_app)));

                                // The %@ placeholder in either text is replaced by the app's
                                // localized AndroidTitle.
                                record_to = record_to.replace("%@", LVATabUtilities.getLocalizedString(LVATabUtilities.appProperties.get("AndroidTitle")));
                                txtDescription.setText(record_to);
                            } else if (hasSubscription) {
                                // Replace the text if there is at least 1 subscription within the list.
                                txtTitle.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.subscribe_or_purchase)));
                                txtDescription.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.video_can_be_purchased_or_unlocked)));
                            }
                        } catch (Exception e) {
                        }
                    }
                }

            }

            // One-time purchase rows go after all subscription rows.
            for (View viewBuyItem : listViewPurchase) {
                layoutPurchaseButtonLL.addView(viewBuyItem);
            }
            // The sign-in link asks the listener to switch to the login screen.
            txtPurchaseOptions.setVisibility(View.VISIBLE);
            txtPurchaseOptions.setTextColor(textHEX);
            txtPurchaseOptions.setText(Html.fromHtml(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.already_have_an_account)) + " <u>" + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.sign_in)) + "</u>."));
            txtPurchaseOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoginScreen();
                }
            });
        } else if (showLoginScreen) {
            Log.e("BRIDENO", "Showing login screen!");
            // Login mode reuses the same text views and container, hiding some and filling the
            // container with form rows.
            login(txtTitle, txtDescription, txtPrivacyPolicy, txtPurchaseOptions, layoutPurchaseButtonLL);
        } else if (showAccountCreationScreen) {
            // Three nested big tags make the heading larger than the body text that follows the
            // two line breaks.
            String textToDisplay = "<big><big><big><b>" + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.lets_get_started)) + "</b></big></big></big><br/><br/>" + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.need_a_few_things_to_sign_up));

            txtDescription.setText(Html.fromHtml(textToDisplay));

            txtDescription.setPadding(0, 15 * margin, 0, 5 * margin);
            txtPrivacyPolicy.setVisibility(View.GONE);
            txtPurchaseOptions.setVisibility(View.GONE);
            txtTitle.setVisibility(View.GONE);

            View viewNameET = null;
            View viewEmailET = null;
            View viewPassET = null;
            // Each field is built only when LoginConfig asks for it on account creation; fields
            // not built keep their EditText reference from any earlier build, or null.
            if (LoginConfig.nameRequiredForCreateAccount())
                viewNameET = createNameView();
            if (LoginConfig.emailRequiredForCreateAccount())
                viewEmailET = createEmailView();
            if (LoginConfig.passwordRequiredForCreateAccount())
                viewPassET = createPasswordView();

            final TextView purchaseButton = createPurchaseButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.get_started)));
            purchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("BRIDENO", "Create account! Email is - " + (emailAddressET != null ? emailAddressET.getText().toString() : ""));

                    // Checks run in order name, then email, and the first failure shows a dialog
                    // and stops; the password is not checked here.
                    if (LoginConfig.nameRequiredForCreateAccount() && nameET.getText().toString().equals("")) {
                        AlertDialog.Builder b = new AlertDialog.Builder(LVATabUtilities.mainActivity, 5);
                        b.setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.enter_your_name))).setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    } else if (LoginConfig.emailRequiredForCreateAccount() && (emailAddressET.getText().toString().trim().equals("") || !LVATabUtilities.isEmailValid(emailAddressET.getText().toString().trim()))) {
                        AlertDialog.Builder b = new AlertDialog.Builder(LVATabUtilities.mainActivity, 5);
                        b.setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.enter_a_valid_email))).setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    } else {
                        // Copies the form into static user fields, using "" for any field that was
                        // not built, before the purchase or account call reads them.
                        if (emailAddressET != null)
                            LVATabUtilities.userEmailAddress = emailAddressET.getText().toString();
                        else
                            LVATabUtilities.userEmailAddress = "";
                        if (nameET != null)
                            LVATabUtilities.userName = nameET.getText().toString();
                        else
                            LVATabUtilities.userName = "";
                        if (passwordET != null)
                            LVATabUtilities.userPassword = passwordET.getText().toString();
                        else
                            LVATabUtilities.userPassword = "";

                        // For that app id with no product chosen, only an account is created;
                        // otherwise the purchase flow starts for the product that purchaseProduct
                        // stored.
                        if (LVATabUtilities.getAppId().equals("freshbodyfitmind") && LVATabUtilities.productBeingPurchased.equals("")) {
                            Log.e("BRIDENO", "Special case - just creating a FBFM account");
                            Utilities.fbfmCreateAccount();
                        } else {
                            Utilities.launchPurchaseFlow(LVATabUtilities.productBeingPurchased);
                        }

                        // The form is replaced by a loading spinner and the listener is asked to
                        // go back to the app right after the flow is started.
                        layoutPurchaseButtonLL.removeAllViews();

                        ProgressBar pb = new ProgressBar(LVATabUtilities.context);
                        pb.setIndeterminateDrawable(getResources().getDrawable(R.drawable.white_indeterminate_loading_icon));
                        layoutPurchaseButtonLL.addView(pb);

                        returnToAppAfterPurchaseComplete();
                    }
                }
            });


            // These LayoutParams are the same object createPurchaseButton set, so its margins are
            // overwritten: at margin 3 the button is 150 px high with a 150 px top margin and 60
            // px side margins.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) purchaseButton.getLayoutParams();
            lp.height = 50 * margin;
            lp.topMargin = 50 * margin;
            lp.leftMargin = 20 * margin;
            lp.rightMargin = 20 * margin;
            purchaseButton.setLayoutParams(lp);

            layoutPurchaseButtonLL.setPadding(0, 0, 0, 0);

            // Fields are added as name, email, password, then the button, skipping any not built.
            if (viewNameET != null)
                layoutPurchaseButtonLL.addView(viewNameET);
            if (viewEmailET != null)
                layoutPurchaseButtonLL.addView(viewEmailET);
            if (viewPassET != null)
                layoutPurchaseButtonLL.addView(viewPassET);
            layoutPurchaseButtonLL.addView(purchaseButton);

        }

        return layoutMain;
    }

    /**
     * Builds the email row from the shared login row layout and stores its EditText in
     * emailAddressET for the submit handlers and onActivityResult.
     */
    private View createEmailView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_purchase_login, null);
        view.setBackgroundColor(Color.TRANSPARENT);

        Drawable bm = getResources().getDrawable(R.drawable.signup_email);
        // SRC_IN keeps the icon's shape but paints it entirely in the text colour.
        bm.setColorFilter(new PorterDuffColorFilter(textHEX, PorterDuff.Mode.SRC_IN));
        ((ImageView) view.findViewById(R.id.img_text_thumbnail)).setImageDrawable(bm);

        underlineView = (View) view.findViewById(R.id.underline_edt);
        underlineView.setBackgroundColor(textHEX);
        emailAddressET = (EditText) view.findViewById(R.id.edit_text_content);
        emailAddressET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        emailAddressET.setTextColor(textHEX);
        emailAddressET.setTypeface(LVATabUtilities.getCustomFont1());
        emailAddressET.setTextSize(16);
        // When usernames are accepted in the email box the hint says so; isValidEmailAddress then
        // skips the email format check.
        if (ConditionUsingFeature.allowInputUserNameOrEmailIntoEmailBoxForLogInScreen())
            emailAddressET.setHint(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.username_or_email)));
        else
            emailAddressET.setHint(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.email)));
        emailAddressET.setHintTextColor(textHEX);
        icClearEdt = (ImageView) view.findViewById(R.id.icClear);
        LVATabUtilities.setUpInputEdt(emailAddressET, icClearEdt);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every form row gets 5 dp of space above and below.
        lp.setMargins(0, LVATabUtilities.dpToPx(5), 0, LVATabUtilities.dpToPx(5));
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * Builds the name row from the same layout and stores its EditText in nameET.
     */
    private View createNameView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_purchase_login, null);
        view.setBackgroundColor(Color.TRANSPARENT);

        Drawable bm = getResources().getDrawable(R.drawable.signup_user);
        bm.setColorFilter(new PorterDuffColorFilter(textHEX, PorterDuff.Mode.SRC_IN));
        ((ImageView) view.findViewById(R.id.img_text_thumbnail)).setImageDrawable(bm);

        underlineView = (View) view.findViewById(R.id.underline_edt);
        underlineView.setBackgroundColor(textHEX);
        nameET = (EditText) view.findViewById(R.id.edit_text_content);
        nameET.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        nameET.setTextColor(textHEX);
        nameET.setHint(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.name)));
        nameET.setHintTextColor(textHEX);
        nameET.setTypeface(LVATabUtilities.getCustomFont1());
        nameET.setTextSize(16);
        icClearEdt = (ImageView) view.findViewById(R.id.icClear);
        LVATabUtilities.setUpInputEdt(nameET, icClearEdt);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, LVATabUtilities.dpToPx(5), 0, LVATabUtilities.dpToPx(5));
        view.setLayoutParams(lp);
        return view;
    }
    /**
     * Builds the password row and stores its EditText in passwordET, along with the show-password
     * switch views.
     */
    private View createPasswordView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_purchase_login, null);
        view.setBackgroundColor(Color.TRANSPARENT);

        Drawable bm = getResources().getDrawable(R.drawable.signup_lock);
        bm.setColorFilter(new PorterDuffColorFilter(textHEX, PorterDuff.Mode.SRC_IN));
        ((ImageView) view.findViewById(R.id.img_text_thumbnail)).setImageDrawable(bm);

        underlineView = (View) view.findViewById(R.id.underline_edt);
        underlineView.setBackgroundColor(textHEX);
        passwordET = (EditText) view.findViewById(R.id.edit_text_content);
        passwordET.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        passwordET.setTextColor(textHEX);
        passwordET.setHint(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.password)));
        passwordET.setHintTextColor(textHEX);
        // This second setInputType replaces the one above, so the field is a masked text password
        // field.
        passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Moves the cursor to the end of any text already in the field.
        passwordET.setSelection(passwordET.getText().length());
        passwordET.setTypeface(LVATabUtilities.getCustomFont1());
        passwordET.setTextSize(16);

        showPassword = (SwitchCompat) view.findViewById(R.id.switch_show_pass);
        lnSwitchBtn = (LinearLayout)view.findViewById(R.id.ln_switch_btn);
        txShowPass = (TextView) view.findViewById(R.id.tx_show_pass);
        txShowPass.setTextColor(textHEX);

        // The show-password switch is shown only when account creation needs a password, whichever
        // mode built the row.
        if (LoginConfig.passwordRequiredForCreateAccount()){
            lnSwitchBtn.setVisibility(View.VISIBLE);
            LVATabUtilities.setUpShowPasswordButton(showPassword, passwordET, buttonHEX);
        }

        icClearEdt = (ImageView) view.findViewById(R.id.icClear);
        LVATabUtilities.setUpInputEdt(passwordET, icClearEdt);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, LVATabUtilities.dpToPx(5), 0, LVATabUtilities.dpToPx(5));
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * Does nothing when no listener has been set.
     */
    private void showLoginScreen() {
        if(listener != null){
            listener.showLoginScreen();
        }
    }

    public void showAccountCreationScreen(){
        if (listener != null){
            listener.showSignUpScreen();
        }
    }

    /**
     * Builds a text-only button with a rounded background in buttonHEX; it relies on
     * buttonCornerRadius, buttonPadding and buttonMargin being set.
     */
    private TextView createPurchaseButton(String purchaseText) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(buttonHEX);
        shape.setCornerRadius(buttonCornerRadius);
        final TextView purchaseButton = new TextView(LVATabUtilities.context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        purchaseButton.setLayoutParams(lp);
        purchaseButton.setBackground(shape);
        purchaseButton.setTextAppearance(LVATabUtilities.context, android.R.style.TextAppearance_DeviceDefault_Small);
        purchaseButton.setTypeface(LVATabUtilities.getCustomFont2());
        purchaseButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        purchaseButton.setGravity(Gravity.CENTER);
        purchaseButton.setTextColor(buttonFontHEX);
        purchaseButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);

        // getLayoutParams returns the object set just above, so setMargins changes the button's
        // params directly.
        lp = (LinearLayout.LayoutParams) purchaseButton.getLayoutParams();
        lp.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);
        purchaseButton.setText(Html.fromHtml(purchaseText));
        return purchaseButton;
    }

    /**
     * Handles only REQUEST_CODE_EMAIL results: the returned account name is put into the email
     * field, and null data or a missing email field are caught and logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("BRIDENO", "LVAPurchaseFragment onActivityResult");
        Log.e("BRIDENO", "requestCode - " + requestCode);
        Log.e("BRIDENO", "REQUEST_CODE_EMAIL - " + REQUEST_CODE_EMAIL);

        if (requestCode == REQUEST_CODE_EMAIL) {
            String accountName = "";
            try {
                accountName = data.getStringExtra(
                        AccountManager.KEY_ACCOUNT_NAME);
                Log.e("BRIDENO", "ACCOUNT NAME RETURNED - " + accountName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                emailAddressET.setText(accountName);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Stores the product id in a static field first, because the sign-up path reads it later when
     * the user presses the button on the account-creation form.
     */
    public void purchaseProduct(String productId) {
        LVATabUtilities.productBeingPurchased = productId;
        // Calls flagEndAsync on the billing helper when one exists, before a new purchase starts.
        if (LVATabUtilities.iabHelper != null)
            LVATabUtilities.iabHelper.flagEndAsync();

        // A user who is not logged in is sent to sign-up first; a logged-in user goes straight to
        // the purchase flow.
        if (!CheckoutApp.loggedIn()){
            showAccountCreationScreen();
        }else {
            Utilities.launchPurchaseFlow(productId);
        }
    }

    /**
     * Delegates to the listener; does nothing when none is set.
     */
    private void returnToAppAfterPurchaseComplete(){
        if (listener != null){
            listener.returnToAppAfterPurchaseComplete();
        }
    }

    /**
     * Rebuilds the screen through the listener, for example after a login error or an offline
     * warning; does nothing without a listener.
     */
    private void reloadCurrentScreen(){
        if (listener != null){
            listener.reloadCurrentScreen();
        }
    }

    /**
     * method help create view item purchase
     * */
    public View createItemPurchase(String text, String price){
        // An empty localized price leaves the price view with whatever text its layout gives it.
        String priceLabel = LVATabUtilities.getLocalizedString(price);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_purchase, null);
        view.setBackgroundColor(colorItemPurchase);

        TextView tvText = (TextView) view.findViewById(R.id.tv_content);
        tvText.setTextColor(textHEX);

        ImageView img = (ImageView) view.findViewById(R.id.iv_purchase);
        // The icon sits on an oval in the button colour, closeButtonWidth wide, with the icon
        // itself tinted white.
        ShapeDrawable shape = new ShapeDrawable(new OvalShape());
        shape.setIntrinsicWidth(closeButtonWidth);
        shape.getPaint().setColor(buttonHEX);
        img.setBackground(shape);
        img.setColorFilter(Color.parseColor("#ffffff"));

        TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
        // A 55 dp minimum width keeps prices aligned down the list.
        tvPrice.setMinWidth(LVATabUtilities.dpToPx(55));
        tvPrice.setTextColor(buttonHEX);
        tvText.setText(Html.fromHtml(text));
        if (!TextUtils.isEmpty(priceLabel))
            tvPrice.setText(priceLabel);
        Log.e("BRIDENO", "Buy Parent Button Text - " + text);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, LVATabUtilities.dpToPx(5), 0, LVATabUtilities.dpToPx(5));
        view.setLayoutParams(lp);

        return view;
    }

    /**
     * Loads an image sized to the view's width, which is 0 before layout; in that case it waits
     * for the first pre-draw, removes the listener so it runs once, and calls itself again with
     * the measured width.
     */
    public void showImageItem(final String url, final int defaultId, final RoundedImageView imageView) {
        if (imageView.getWidth() == 0) {
            imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    showImageItem(url, defaultId, imageView);
                    return true;
                }
            });
        } else {
            // A null url falls back to the drawable resource, shown center-cropped; both paths fit
            // the image to the view's width and keep the original height.
            if (url != null) {
                Glide.with(LVATabUtilities.context).load(url)
                        .fitCenter()
                        .override(imageView.getWidth(), Target.SIZE_ORIGINAL)
                        .into(new DrawableImageViewTarget(imageView));
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(LVATabUtilities.context).load(defaultId)
                        .fitCenter()
                        .override(imageView.getWidth(), Target.SIZE_ORIGINAL)
                        .into(new DrawableImageViewTarget(imageView));
            }
        }
    }

    /**
     * Fills the given views with the login form: a sign-in note, the fields LoginConfig asks for,
     * and a continue button that validates and sends the login request.
     */
    public void login(final TextView txtTitle, final TextView txtDescription, TextView txtPrivacyPolicy, TextView txtPurchaseOptions, final ViewGroup layoutPurchaseButtonLL){

        txtDescription.setTextColor(textHEX);
        txtDescription.setText(Html.fromHtml(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.already_have_an_account)) + " <u>" + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.sign_in_here)) + "</u>."));
        // The click listener on the note is empty, so tapping it does nothing.
        txtDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        txtDescription.setVisibility(View.VISIBLE);
        int margin = (int) LVATabUtilities.getScreenDensity();
        txtDescription.setPadding(0, 15 * margin, 0, 5 * margin);
        txtPrivacyPolicy.setVisibility(View.GONE);
        txtPurchaseOptions.setVisibility(View.GONE);
        txtTitle.setVisibility(View.GONE);

        View viewEmailET = null;
        View viewPassET = null;
        View viewNameET = null;
        // Fields are built in email, password, name order but added to the container later in
        // name, email, password order.
        if (LoginConfig.emailRequiredForLogin())
            viewEmailET = createEmailView();
        if (LoginConfig.passwordRequiredForLogin())
            viewPassET = createPasswordView();
        if (LoginConfig.nameRequiredForLogin())
            viewNameET = createNameView();

        final TextView txtLogin = createPurchaseButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.continue_text)));
        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("BRIDENO", "Login! Email is - " + (emailAddressET != null ? emailAddressET.getText().toString() : ""));

                // Validation runs name, email, password; each failure shows its own dialog and
                // stops. The name check skips a field that was not built.
                if (LoginConfig.nameRequiredForLogin() && nameET != null && nameET.getText().toString().trim().equals("")) {
                    AlertDialog.Builder b = new AlertDialog.Builder(LVATabUtilities.mainActivity, 5);
                    b.setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.enter_your_name))).setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).show();
                } else if (LoginConfig.emailRequiredForLogin() && !isValidEmailAddress()) {
                    AlertDialog.Builder b = new AlertDialog.Builder(LVATabUtilities.mainActivity, 5);
                    final String message = ConditionUsingFeature.allowInputUserNameOrEmailIntoEmailBoxForLogInScreen() ? LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.enter_email_or_username_before_proceeding)) :
                            LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.enter_email_before_proceeding));
                    b.setMessage(message).setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).show();
                } else if (LoginConfig.passwordRequiredForLogin() && passwordET.getText().toString().equals("")) {
                    AlertDialog.Builder b = new AlertDialog.Builder(LVATabUtilities.mainActivity, 5);
                    b.setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.enter_your_password))).setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).show();
                } else {
                    // Values are trimmed before storing; unlike the account-creation form, a field
                    // that was not built leaves the previous static value unchanged.
                    if (emailAddressET != null)
                        LVATabUtilities.userEmailAddress = emailAddressET.getText().toString().trim();
                    if (passwordET != null)
                        LVATabUtilities.userPassword = passwordET.getText().toString().trim();
                    if (nameET != null)
                        LVATabUtilities.userName = nameET.getText().toString().trim();

                    Log.e("BRIDENO", "Sending account creation!");

                    // check internet connection first, then send login info if active internet connection
                    if (LVATabUtilities.isConnected()) {
                        // The request runs asynchronously, so the code after this call swaps the
                        // form for a spinner while the response is pending.
                        LoginCustomer.customerLogin(new Callback<LoginResponse>() {
                            @Override
                            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                                    // An unsuccessful response or an empty body is passed to
                                    // onFailure with the HTTP message, so every error ends in the
                                    // same dialog.
                                    if (!response.isSuccessful() || response.body() == null) {
                                        onFailure(call, new Exception(response.message()));
                                        return;
                                    }
                                    // On success the screen is closed through the listener, videos
                                    // are unlocked, purchase statuses are refreshed and the
                                    // keyboard is hidden.
                                    returnToAppAfterPurchaseComplete();
                                    Utilities.sendActionUnlockVideos();
                                    LVATabUtilities.updateRentalIAPStatusesFromVidappServer();
                                    LVATabUtilities.hideKeyboard();

                                    // The success dialog is shown only while the main activity
                                    // exists, is not finishing and is in PLAY status.
                                    if (LVATabUtilities.mainActivity != null && !LVATabUtilities.mainActivity.isFinishing()
                                            && LVATabUtilities.mainActivity.status == MainActivity.Status.PLAY){
                                        AlertDialog.Builder b = new AlertDialog.Builder(LVATabUtilities.mainActivity, 5);
                                        b.setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.login_success))).setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.all_content_has_been_unlocked))).setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                    }
                                                }).show();
                                    }
                            }

                            @Override
                            public void onFailure(Call<LoginResponse> call, Throwable t) {
                                Log.e("BRIDENO", "Login error - " + t.getMessage());
                                // Shows the error message with the cause's message when there is
                                // one; pressing the button rebuilds the screen, which brings the
                                // form back in place of the spinner.
                                ShowDialogMessage.showDialog(t.getMessage(), t.getCause() != null ? t.getCause().getMessage() : "", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        reloadCurrentScreen();
                                    }
                                });
                            }
                        });

                        // show loading icon to show customer that something is happening
                        layoutPurchaseButtonLL.removeAllViews();

                        ProgressBar pb = new ProgressBar(LVATabUtilities.context);
                        // Both the progress and the indeterminate drawables are set to the same
                        // white loading icon.
                        pb.setProgressDrawable(getResources().getDrawable(R.drawable.white_indeterminate_loading_icon));
                        pb.setIndeterminateDrawable(getResources().getDrawable(R.drawable.white_indeterminate_loading_icon));
                        layoutPurchaseButtonLL.addView(pb);


                    } else {
                        // Offline: nothing is sent, and pressing the button rebuilds the screen.
                        AlertDialog.Builder b = new AlertDialog.Builder(LVATabUtilities.mainActivity, 5);
                        b.setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.no_internet_connection)))
                                .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.check_connection_and_try_again)))
                                .setPositiveButton(LVATabUtilities.getLocalizedString("OK"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        reloadCurrentScreen();
                                    }
                                }).show();
                    }
                }
            }
        });
        // Same sizing as the account-creation button: 50 dp high, 50 dp top margin, 20 dp side
        // margins, each truncated to whole pixels.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) txtLogin.getLayoutParams();
        lp.height = (int) (50 * LVATabUtilities.getScreenDensity());
        lp.topMargin = (int) (50 * LVATabUtilities.getScreenDensity());
        lp.leftMargin = (int) (20 * LVATabUtilities.getScreenDensity());
        lp.rightMargin = (int) (20 * LVATabUtilities.getScreenDensity());
        txtLogin.setLayoutParams(lp);


        layoutPurchaseButtonLL.setPadding(0, 0, 0, 0);
        if (viewNameET != null)
            layoutPurchaseButtonLL.addView(viewNameET);
        if (viewEmailET != null)
            layoutPurchaseButtonLL.addView(viewEmailET);
        if (viewPassET != null)
            layoutPurchaseButtonLL.addView(viewPassET);
        layoutPurchaseButtonLL.addView(txtLogin);
    }

    /**
     * Empty text is invalid; when usernames are allowed any non-empty text passes, otherwise
     * LVATabUtilities.isEmailValid decides. It is called only when login needs an email, so the
     * email row exists.
     */
    private boolean isValidEmailAddress(){
        if (emailAddressET.getText().toString().trim().equals(""))
            return false;
        else if (ConditionUsingFeature.allowInputUserNameOrEmailIntoEmailBoxForLogInScreen())
            return true;
        else if (!LVATabUtilities.isEmailValid(emailAddressET.getText().toString().trim()))
            return false;
        else
            return true;
    }
}
