/*
 * Builds a sign-up form with name, email and password rows and a create-account button, shown as
 * one step of a purchase flow. setColorHex must be called before the view is created, because
 * every color it sets is read during view setup. onCreateView switches the window to resize for
 * the keyboard, picks a shade from the "ColorScheme" app property, and hands off to
 * setUpPurchaseFragment. That method inflates the layout and adds the rows and button built by the
 * create helpers. A valid click stores the entries in LVATabUtilities, starts the purchase flow
 * and asks the listener to return to the app.
 */
package com.brideno.core.purchase_screen;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brideno.config.LoginConfig;
import com.brideno.core.ItemToPurchase;
import com.brideno.core.LVAButtonGroup;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.helper.ShowDialogMessage;

public class PurchaseScreen2SignUpFragment extends LVAFragment {
    /**
     * Receives returnToAppAfterPurchaseComplete after a purchase flow is launched; while it is
     * null that call is skipped.
     */
    private PurchaseScreenInterface listener;

    public void setListener(PurchaseScreenInterface listener) {
        this.listener = listener;
    }

    private ItemToPurchase itemToPurchase;

    public void setItemToPurchase(ItemToPurchase itemToPurchase) {
        this.itemToPurchase = itemToPurchase;
    }

    /**
     * Pixel sizes derived from screen density in setUpPurchaseFragment; createPurchaseButton reads
     * buttonCornerRadius, buttonPadding and buttonMargin, so it only gets real sizes when called
     * after these are set.
     */
    private int detailsButtonWidth;
    private int closeButtonWidth;
    private int cornerRadius;
    private int buttonMargin;
    private int buttonPadding;
    private int buttonCornerRadius;

    /**
     * Set in onCreateView: #222222 for any scheme other than "Light", #F5F5F5 for "Light".
     */
    private int colorItemPurchase = 0;

    /**
     * ARGB colors supplied through setColorHex; if it is never called they stay 0, which Android
     * treats as fully transparent.
     */
    private int buttonFontHEX;
    private int buttonHEX;
    private int backgroundHEX;
    private int textHEX;

    private int layoutMargin;

    /**
     * Each create row method reassigns this, so after setup it holds the password row's underline.
     */
    private View underlineView;
    private EditText emailAddressET;
    private EditText nameET;

    /**
     * Field references filled in by the create row methods; the button's click handler reads
     * nameET, emailAddressET and passwordET, so those methods must run before it can fire.
     */
    private EditText passwordET;
    private ImageView icClearEdt;
    private SwitchCompat showPassword;
    private LinearLayout lnSwitchBtn;
    private TextView txShowPass;
    /**
     * Matched against requestCode in onActivityResult to recognise the email account result.
     */
    private static final int REQUEST_CODE_EMAIL = 1;

    /**
     * Argument order is button fill, button text, background, then body text.
     */
    public void setColorHex(int btnhex, int btnTxtHex, int bgHex, int txtHex) {
        buttonHEX = btnhex;
        buttonFontHEX = btnTxtHex;
        backgroundHEX = bgHex;
        textHEX = txtHex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Resizing keeps the form fields above the soft keyboard; onDestroyView puts the window
        // back to pan mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        String colorScheme = "Light";

        if (LVATabUtilities.appProperties.get("ColorScheme") != null) {
            colorScheme = LVATabUtilities.appProperties.get("ColorScheme");
        }

        // The comparison is exact and case-sensitive, so "Dark" or "light" both give the dark
        // shade.
        if (colorScheme == null || !colorScheme.equals("Light")) {
            colorItemPurchase = Color.parseColor("#222222");
        } else {
            colorItemPurchase = Color.parseColor("#F5F5F5");
        }
        return setUpPurchaseFragment(inflater, container);
    }

    @Override
    public void onDestroyView() {
        // Restored before super so the window mode is reset while the activity is still attached.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onDestroyView();
    }

    /**
     * Returns the inflated root with all rows and the button already attached; sizes, colors and
     * field references are all set as side effects.
     */
    public ViewGroup setUpPurchaseFragment(LayoutInflater inflater, ViewGroup container) {
        int[] screenSize = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);
        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];

        int largerDimension = Math.max(screenHeight, screenWidth);
        int smallerDimension = Math.min(screenHeight, screenWidth);

        // Density truncated to a whole number, so on a density of 2.75 scale is 2 and the 60 *
        // scale button height becomes 120 px rather than 165.
        int scale = (int) LVATabUtilities.getScreenDensity();

        // Fractional pixels are dropped, so 7 dp at density 1.5 gives 10 px, not 10.5.
        cornerRadius = (int) (7 * LVATabUtilities.getScreenDensity());
        buttonCornerRadius = (int) (4 * LVATabUtilities.getScreenDensity());

        float closeButtonWidthFloat = 40 * LVATabUtilities.getScreenDensity();
        closeButtonWidth = (int) closeButtonWidthFloat;

        float detailsButtonWidthFloat = 40 * LVATabUtilities.getScreenDensity();
        detailsButtonWidth = (int) detailsButtonWidthFloat;

        float buttonMarginFloat = 2 * LVATabUtilities.getScreenDensity();
        buttonMargin = (int) buttonMarginFloat;

        float buttonPaddingFloat = 8 * LVATabUtilities.getScreenDensity();
        buttonPadding = (int) buttonPaddingFloat;

        layoutMargin = LVATabUtilities.dpToPx(15);

        ViewGroup myFragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_purchase_sign, container, false);
        TextView tvTitle = myFragmentView.findViewById(R.id.text_title);

        myFragmentView.setBackgroundColor(backgroundHEX);

        LinearLayout ln_purchase_sign_element = myFragmentView.findViewById(R.id.ll_purchase_sign_element);
        // This side padding is cleared again just before the rows are added.
        ln_purchase_sign_element.setPadding(layoutMargin, 0, layoutMargin, 0);

        tvTitle.setTextColor(textHEX);
        // Heading is the localized "let's get started" text enlarged three steps and bolded,
        // followed by two line breaks and the localized sign-up prompt.
        tvTitle.setText(Html.fromHtml(
                "<big><big><big><b>" + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.lets_get_started)) + "</b></big></big></big>"
                        + "<br/><br/>" + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.need_a_few_things_to_sign_up)) + ""));

        tvTitle.setPadding(0, 15 * scale, 0, 5 * scale);

        View nameView = createNameView();
        View emailView = createEmailView();
        View passwordView = createPasswordView();

        // Built with buttonHEX fill and buttonFontHEX text; its layout size is overridden below.
        TextView googleSignInButton = createPurchaseButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.create_account)));
        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("BRIDENO", "Login! Email is - " + emailAddressET.getText().toString());

                // Checks run in order and only the first failure shows a dialog: empty name, then
                // blank or invalid trimmed email, then a trimmed password shorter than 8. The name
                // is not trimmed, so a name of only spaces passes. The password "  abc1234 " trims
                // to 7 characters and is rejected.
                if (nameET.getText().toString().equals("")) {
                    // The single OK button just closes the dialog and leaves the entered text in
                    // place.
                    new AlertDialog.Builder(LVATabUtilities.mainActivity, 5)
                            .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.enter_your_name)))
                            .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Do nothing
                                }
                            })
                            .show();
                } else if (emailAddressET.getText().toString().trim().equals("") || !LVATabUtilities.isEmailValid(emailAddressET.getText().toString().trim())) {
                    new AlertDialog.Builder(LVATabUtilities.mainActivity, 5)
                            .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.enter_a_valid_email)))
                            .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Do nothing
                                }
                            })
                            .show();
                } else if (passwordET.getText().toString().trim().equals("") || passwordET.getText().toString().trim().length() < 8) {
                    // Unlike the other two messages, this text goes to ShowDialogMessage without
                    // passing through getLocalizedString.
                    ShowDialogMessage.showDialog("", LVATabUtilities.mainActivity.getString(R.string.password_at_least_8_char), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    // Values are stored untrimmed in static LVATabUtilities fields before the
                    // purchase flow starts for LVATabUtilities.productBeingPurchased.
                    LVATabUtilities.userEmailAddress = emailAddressET.getText().toString();
                    LVATabUtilities.userName = nameET.getText().toString();
                    LVATabUtilities.userPassword = passwordET.getText().toString();
                    Utilities.launchPurchaseFlow(LVATabUtilities.productBeingPurchased);
                    // Called right after launching the flow; nothing here waits for the purchase
                    // to finish.
                    returnToAppAfterPurchaseComplete();
                }
            }
        });
        // The cast holds because createPurchaseButton gave the button LinearLayout params; height
        // becomes 60 * scale and the top and side margins 20 * scale, replacing the helper's
        // buttonMargin there.
        LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) googleSignInButton.getLayoutParams();
        layoutParams3.height = 60 * scale;
        layoutParams3.topMargin = 20 * scale;
        layoutParams3.leftMargin = 20 * scale;
        layoutParams3.rightMargin = 20 * scale;
        googleSignInButton.setLayoutParams(layoutParams3);

        // With the padding cleared, rows span the full width less their own margins.
        ln_purchase_sign_element.setPadding(0, 0, 0, 0);
        ln_purchase_sign_element.addView(nameView);
        ln_purchase_sign_element.addView(emailView);
        ln_purchase_sign_element.addView(passwordView);
        ln_purchase_sign_element.addView(googleSignInButton);
        return myFragmentView;
    }

    /**
     * Inflated with a null parent, so the layout params are assigned explicitly below; the name
     * and password rows use the same layout and pattern.
     */
    private View createEmailView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_purchase_login, null);
        view.setBackgroundColor(Color.TRANSPARENT);

        underlineView = view.findViewById(R.id.underline_edt);
        underlineView.setBackgroundColor(textHEX);
        emailAddressET = view.findViewById(R.id.edit_text_content);
        emailAddressET.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailAddressET.setTextColor(textHEX);
        emailAddressET.setHint(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.email)));
        emailAddressET.setHintTextColor(textHEX);

        icClearEdt = view.findViewById(R.id.icClear);
        // Hands the field and its clear icon to LVATabUtilities.setUpInputEdt for their shared
        // behavior.
        LVATabUtilities.setUpInputEdt(emailAddressET, icClearEdt);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each row gets 5 dp above and below, so adjacent rows sit 10 dp apart.
        layoutParams.setMargins(0, LVATabUtilities.dpToPx(5), 0, LVATabUtilities.dpToPx(5));
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Reuses the email row layout; only the field reference, hint and input type differ.
     */
    private View createNameView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_purchase_login, null);
        view.setBackgroundColor(Color.TRANSPARENT);

        underlineView = view.findViewById(R.id.underline_edt);
        underlineView.setBackgroundColor(textHEX);
        nameET = view.findViewById(R.id.edit_text_content);
        nameET.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        nameET.setTextColor(textHEX);
        nameET.setHint(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.name)));
        nameET.setHintTextColor(textHEX);

        icClearEdt = view.findViewById(R.id.icClear);
        LVATabUtilities.setUpInputEdt(nameET, icClearEdt);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, LVATabUtilities.dpToPx(5), 0, LVATabUtilities.dpToPx(5));
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Same row layout as the others, plus the show-password switch row inside it.
     */
    private View createPasswordView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_purchase_login, null);
        view.setBackgroundColor(Color.TRANSPARENT);

        underlineView = view.findViewById(R.id.underline_edt);
        underlineView.setBackgroundColor(textHEX);
        passwordET = view.findViewById(R.id.edit_text_content);
        passwordET.setTextColor(textHEX);
        passwordET.setHint(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.password)));
        passwordET.setHintTextColor(textHEX);
        // The password variation makes the field mask its text unless the switch wired below
        // changes the input type.
        passwordET.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        showPassword = view.findViewById(R.id.switch_show_pass);
        lnSwitchBtn = view.findViewById(R.id.ln_switch_btn);
        txShowPass = view.findViewById(R.id.tx_show_pass);
        txShowPass.setTextColor(textHEX);
        // The switch row is shown only when LoginConfig.passwordRequiredForCreateAccount() is
        // true; otherwise its visibility is left as the layout declares.
        if (LoginConfig.passwordRequiredForCreateAccount()) {
            lnSwitchBtn.setVisibility(View.VISIBLE);
            LVATabUtilities.setUpShowPasswordButton(showPassword, passwordET, buttonHEX);
        }

        icClearEdt = view.findViewById(R.id.icClear);
        LVATabUtilities.setUpInputEdt(passwordET, icClearEdt);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, LVATabUtilities.dpToPx(5), 0, LVATabUtilities.dpToPx(5));
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Background is a rounded rectangle in buttonHEX with buttonCornerRadius corners, so it
     * depends on setUpPurchaseFragment having computed those values first.
     */
    private TextView createPurchaseButton(String buttonLabel) {

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(buttonHEX);
        gd.setCornerRadius(buttonCornerRadius);

        TextView purchaseButton = new TextView(LVATabUtilities.context);
        purchaseButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        purchaseButton.setBackground(gd);
        purchaseButton.setTextAppearance(LVATabUtilities.context, android.R.style.TextAppearance_DeviceDefault_Small);
        purchaseButton.setTypeface(LVATabUtilities.getCustomFont2());
        purchaseButton.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        purchaseButton.setGravity(Gravity.CENTER);
        purchaseButton.setTextColor(buttonFontHEX);
        purchaseButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        // This is the params object set two calls above, so the margins are written straight into
        // the button's layout.
        LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) purchaseButton.getLayoutParams();
        buttonParams.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);

        // The label is parsed as HTML, so markup inside the localized string is rendered rather
        // than shown as text.
        purchaseButton.setText(Html.fromHtml(buttonLabel));

        return purchaseButton;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("BRIDENO", "LVAPurchaseFragment onActivityResult");
        Log.e("BRIDENO", "requestCode - " + requestCode);
        Log.e("BRIDENO", "REQUEST_CODE_EMAIL - " + REQUEST_CODE_EMAIL);
        if (requestCode == REQUEST_CODE_EMAIL) {
            try {
                String accountName = "";
                try {
                    accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    Log.e("BRIDENO", "ACCOUNT NAME RETURNED - " + accountName);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                try {
                    // Writes whatever account name was read, including the empty default.
                    emailAddressET.setText(accountName);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    // Returns to the app through the listener, if one is set
    public void returnToAppAfterPurchaseComplete() {
        if (listener != null) {
            listener.returnToAppAfterPurchaseComplete();
        }
    }
}
