/*
 * Shows a sign-in form over the screen behind it. The form is themed from the app's colour scheme,
 * checks the typed email or username and password, and sends a login request through
 * LoginCustomer. Argument flags change the behaviour: NOT_BLUR_BACKGROUND is read in onCreate,
 * PURCHASE_IN_TAB moves and later hides the activity's login container, and
 * BACK_TO_PREVIOUS_SCREEN_SUCCESS_API triggers a back press after success. The nested callback
 * sends a successful response to loginSuccessHanlder, which either unlocks content or starts a
 * purchase flow; errors hide the progress bar and show a dialog. The progress bar is created in
 * onViewCreated, so login can only run after the view exists.
 */
package com.brideno.core.purchase_screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brideno.config.LoginConfig;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.api.modules.response.LoginResponse;
import com.brideno.core.details_video.views.CustomProgressBar;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.ShowDialogMessage;
import com.brideno.refactor.animation.ShowBlurBackgroundViewBehind;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.MainActivity;
import com.brideno.refactor.requestApi.LoginCustomer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseSignInFragment extends ShowBlurBackgroundViewBehind {
  /**
   * Argument key; when true, onCreate turns off the blurred background before the parent's
   * onCreate runs.
   */
  protected static final String NOT_BLUR_BACKGROUND = "not_blur_background";
  protected ImageView ivCancel;
  protected EditText email;
  protected EditText password;
  protected View underlineEmail;
  protected View underlinePassword;
  private TextView title;

  private TextView login;
  private TextView txShowPassword;
  protected ConstraintLayout constraintPassword;

  private ConstraintLayout subConstraint;
  private ConstraintLayout constraintEmail;

  private SwitchCompat showPassword;

  private ImageView icClearEdtEmail;
  private ImageView icClearEdtPass;
  private CustomProgressBar customProgressBar;

  /**
   * Gets fadeInView when the close animation starts; it may be left null, and the call is then
   * skipped.
   */
  private AnimationInterface listener;
  /**
   * Argument key; when true, a successful login also presses back on the main activity.
   */
  protected static final String BACK_TO_PREVIOUS_SCREEN_SUCCESS_API =
      "back_to_prevoius_screen";
  /**
   * Argument key; when true, setupView places the activity's login container below the toolbar and
   * returnToAppAfterPurchaseComplete hides it.
   */
  protected static final String PURCHASE_IN_TAB = "purchase_in_tab";


  public void setListener(AnimationInterface listener) {
    this.listener = listener;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    Bundle bd = getArguments();
    // The flag is cleared before super.onCreate, so the parent's onCreate already sees it.
    if (bd != null && bd.getBoolean(NOT_BLUR_BACKGROUND)) {
      isShowBlurBackGroundViewBehind = false;
    }
    super.onCreate(savedInstanceState);
  }

  @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_login_2, container, false);

    setupView(view);

    return view;
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Created here rather than in setupView; login() and both callback paths use this field, so
    // they depend on this step having run.
    customProgressBar = new CustomProgressBar(getActivity());

  }

  private void setupView(View view) {
    int bgColor, colorTextInputLayout;

    // Defaults to "Light". Only the exact, case-sensitive value "Dark" selects the dark theme, so
    // "dark" still gives a white background with black text.
    String colorSchemeMerchantMedia = "Light";
    if(LVATabUtilities.appProperties.get("ColorScheme") != null) {
      colorSchemeMerchantMedia = LVATabUtilities.appProperties.get("ColorScheme");
    }

    boolean colorSchemeBoolean = colorSchemeMerchantMedia.equals("Dark");

    // Dark scheme: #141414 background with white text and underlines; any other value gives a
    // white background with black text.
    bgColor = colorSchemeBoolean ? Color.parseColor("#141414") : Color.WHITE;
    colorTextInputLayout = colorSchemeMerchantMedia.equals("Dark") ? Color.WHITE : Color.BLACK;

    title = (TextView) view.findViewById(R.id.text_title);
    email = (EditText) view.findViewById(R.id.input_email);
    password = (EditText) view.findViewById(R.id.input_password);

    login = (TextView) view.findViewById(R.id.continue_button);
    ivCancel = (ImageView) view.findViewById(R.id.iv_cancel);
    underlineEmail = view.findViewById(R.id.underline_email);
    underlinePassword = view.findViewById(R.id.underline_password);

    subConstraint = (ConstraintLayout) view.findViewById(R.id.subConstraint);
    constraintEmail = (ConstraintLayout) view.findViewById(R.id.constraint_email);
    constraintPassword =
        (ConstraintLayout) view.findViewById(R.id.constraint_password);
    icClearEdtEmail = (ImageView) view.findViewById(R.id.ic_clearEmail);
    icClearEdtPass = (ImageView) view.findViewById(R.id.ic_clearPass);
    showPassword = (SwitchCompat) view.findViewById(R.id.switch_show_pass);
    txShowPassword = (TextView) view.findViewById(R.id.tx_show_pass);

    subConstraint.setBackgroundColor(bgColor);

    title.setTextColor(colorTextInputLayout);
    email.setTextColor(colorTextInputLayout);
    email.setHintTextColor(colorTextInputLayout);
    // Email keyboard with suggestions turned off.
    email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS |
            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

    password.setTextColor(colorTextInputLayout);
    password.setHintTextColor(colorTextInputLayout);

    underlineEmail.setBackgroundColor(colorTextInputLayout);
    underlinePassword.setBackgroundColor(colorTextInputLayout);

    txShowPassword.setTextColor(colorTextInputLayout);

    title.setText(
        LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.sign_in)));

    login.setText(LVATabUtilities.getLocalizedString(
        LVATabUtilities.mainActivity.getString(R.string.continue_text)));

    if (email != null) {
      // When usernames are allowed, the hint says so; login() and getStringError check the same
      // flag.
      boolean isUsernameAndPasswordSet =
          ConditionUsingFeature.allowInputUserNameOrEmailIntoEmailBoxForLogInScreen();
      if (isUsernameAndPasswordSet) {
        email.setHint(LVATabUtilities.getLocalizedString(
            LVATabUtilities.mainActivity.getString(R.string.username_or_email)));
      } else {
        email.setHint(
            LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.email)));
      }
    }

    ivCancel.setColorFilter(Color.parseColor("#7e7e7e"));
    ivCancel.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        closeLoginFullScreen();
      }
    });

    // Pairs each field with its clear icon, and the switch with the password field for show/hide.
    LVATabUtilities.setUpInputEdt(email, icClearEdtEmail);
    LVATabUtilities.setUpInputEdt(password, icClearEdtPass);
    LVATabUtilities.setUpShowPasswordButton(showPassword, password, GetPropertiesApp.getHighlightHEX());


    // The continue button gets a rectangle filled with the highlight colour and a 10 px corner
    // radius.
    GradientDrawable shape = new GradientDrawable();
    shape.setShape(GradientDrawable.RECTANGLE);
    shape.setColor(GetPropertiesApp.getHighlightHEX());
    shape.setCornerRadius(10f);

    login.setBackground(shape);
    login.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        login();
      }
    });

    Bundle bd = getArguments();
    // The rule is added to the container's existing layout params, which are cast as
    // RelativeLayout params, so that the form sits under the toolbar.
    if (bd != null && bd.getBoolean(PURCHASE_IN_TAB)) {
      View loginContainer = LVATabUtilities.mainActivity.findViewById(
          R.id.loginContainer);
      RelativeLayout.LayoutParams params =
          (RelativeLayout.LayoutParams) loginContainer.getLayoutParams();
      params.addRule(RelativeLayout.BELOW, R.id.toolbar);
    }

    // With no password required the password row is gone, and login() skips the empty-password
    // check.
    if (LoginConfig.passwordRequiredForLogin()) {
      constraintPassword.setVisibility(View.VISIBLE);
    } else {
      constraintPassword.setVisibility(View.GONE);
    }
  }

  /**
   * Checks run in order on trimmed text: an empty email, then an email that fails validation, then
   * an empty password when one is required. Each failure shows a message from getStringError and
   * stops; only valid input reaches the connection check.
   */
  private void login() {
    String emailText = email.getText().toString().trim();
    String passwordText = password.getText().toString().trim();

    if (!TextUtils.isEmpty(emailText)) {
      // With usernames allowed, any non-empty text passes, for example "jdoe"; otherwise it must
      // pass isEmailValid.
      if ((ConditionUsingFeature.allowInputUserNameOrEmailIntoEmailBoxForLogInScreen())
          || LVATabUtilities.isEmailValid(emailText)) {

        if (LoginConfig.passwordRequiredForLogin()) {
          // Trimmed first, so a password of only spaces counts as empty.
          if (passwordText.equals("")) {

            String mess = getStringError();
            new AlertDialog.Builder(LVATabUtilities.mainActivity,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(mess)
                .setPositiveButton(
                    LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)),
                    new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int id) {/*NOP*/}
                    })
                .show();
            return;
          }
        }
      } else {
        String mess = getStringError();
        // This dialog appears only while the activity exists, isn't finishing and has status PLAY;
        // otherwise the method returns with no message.
        if(LVATabUtilities.mainActivity != null && !LVATabUtilities.mainActivity.isFinishing() && LVATabUtilities.mainActivity.status == MainActivity.Status.PLAY) {
          new AlertDialog.Builder(LVATabUtilities.mainActivity,
                  AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(mess)
                  .setPositiveButton(
                          LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)),
                          new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {/*NOP*/}
                          })
                  .show();
        }
        return;
      }
    } else {
      String mess = getStringError();
      new AlertDialog.Builder(LVATabUtilities.mainActivity,
          AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(mess)
          .setPositiveButton(
              LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                  //NOP
                }
              })
          .show();
      return;
    }

    // The credentials are written to shared static fields before the request starts, and only the
    // callback is passed to customerLogin.
    if (LVATabUtilities.isConnected()) {

      LVATabUtilities.userEmailAddress = emailText;
      LVATabUtilities.userPassword = passwordText;
      LoginCustomer.customerLogin(new LoginCustomerCallBack(BaseSignInFragment.this));
      // Shown after the request is started; each callback path later dismisses or cancels it.
      customProgressBar.show();

    } else {
      new AlertDialog.Builder(LVATabUtilities.mainActivity,
          AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(LVATabUtilities.getLocalizedString(
          LVATabUtilities.mainActivity.getString(R.string.no_internet_connection))).setMessage(

          LVATabUtilities.getLocalizedString(
              LVATabUtilities.mainActivity.getString(R.string.check_connection_and_try_again)))
          .setPositiveButton(
              LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                  dialog.dismiss();
                }
              })
          .show();
    }
  }

  /**
   * A static nested class that holds the fragment through an explicit field instead of an implicit
   * outer reference.
   */
  private static class LoginCustomerCallBack implements Callback<LoginResponse> {
    private BaseSignInFragment baseSignInFragment;

    LoginCustomerCallBack(BaseSignInFragment baseSignInFragment) {
      this.baseSignInFragment = baseSignInFragment;
    }

    @Override
    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
      // Success means a 2xx code and a non-null body. The body's content isn't read, and the user
      // is always reported as Vidapp_User_Active.
      if (response.isSuccessful() && response.body() != null) {
        baseSignInFragment.loginSuccessHanlder(PurchaseScreen2.Vidapp_User_Active);
        return;
      }
      // Any other response cancels the progress bar, logs the error and shows a dialog with the
      // message and the code as text, for example 401 becomes "401".
      baseSignInFragment.customProgressBar.cancel();
      Log.e("BRIDENO", "Login error - " + response.code() + " " + response.message());
      ShowDialogMessage.showDialog(response.message(), String.valueOf(response.code()),
          new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          return;
        }
      });
    }

    @Override
    public void onFailure(Call<LoginResponse> call, Throwable t) {
      baseSignInFragment.customProgressBar.cancel();
      Log.e("BRIDENO", "Login error - " + t.getMessage());
      // The dialog detail prefers the cause's message and falls back to the throwable's own
      // message.
      String detail = t.getCause() != null ? t.getCause().getMessage() : t.getMessage();
      ShowDialogMessage.showDialog(t.getMessage(), detail, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          return;
        }
      });
    }
  }

  /**
   * Picks the message by priority: a required password gives the email-or-password text, else
   * allowed usernames give the email-or-username text, else the plain email text. It serves all
   * three validation failures.
   */
  @NonNull private String getStringError() {
    String mess;
    if (LoginConfig.passwordRequiredForLogin()) {
      mess =
          LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.enter_email_or_password_before_proceeding));
    } else if (ConditionUsingFeature.allowInputUserNameOrEmailIntoEmailBoxForLogInScreen()) {
      mess =
          LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.enter_email_or_username_before_proceeding));
    } else {
      mess =
          LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.enter_email_before_proceeding));
    }
    return mess;
  }

  /**
   * When the message equals the Vidapp_User_Active constant, returns to the app, refreshes rental
   * and IAP statuses, goes back if asked to, and confirms with a dialog. Any other message
   * launches the purchase flow for productBeingPurchased and then returns to the app.
   */
  protected void loginSuccessHanlder(String message) {

    customProgressBar.dismiss();
    if (message.equals(PurchaseScreen2LoginFragment.Vidapp_User_Active)) {
      returnToAppAfterPurchaseComplete();
      LVATabUtilities.updateRentalIAPStatusesFromVidappServer();

      Bundle bundle = getArguments();
      // The back press runs before the success dialog is built.
      if (bundle != null && bundle.getBoolean(BACK_TO_PREVIOUS_SCREEN_SUCCESS_API)) {
        LVATabUtilities.mainActivity.onBackPressed();
      }

      // The same activity check as in login(): the success dialog appears only while the activity
      // has status PLAY.
      if(LVATabUtilities.mainActivity != null && !LVATabUtilities.mainActivity.isFinishing() && LVATabUtilities.mainActivity.status == MainActivity.Status.PLAY) {
        // Any exception from building or showing the dialog is caught and ignored, so the unlock
        // steps above still stand.
        try {
          new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                  .setTitle(LVATabUtilities.getLocalizedString(
                          LVATabUtilities.mainActivity.getString(R.string.login_success)))
                  .setMessage(LVATabUtilities.getLocalizedString(
                          LVATabUtilities.mainActivity.getString(R.string.all_content_has_been_unlocked)))
                  .setPositiveButton(
                          LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)),
                          new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {

                            }
                          })
                  .show();
        } catch (Exception ex) {

        }
      }
    } else {
      // The purchase flow starts before the container is hidden and the unlock action is sent.
      Utilities.launchPurchaseFlow(LVATabUtilities.productBeingPurchased);
      returnToAppAfterPurchaseComplete();
    }
  }

  /**
   * Hides the login container only in the tab case, hides the keyboard, then sends the
   * unlock-videos action.
   */
  public void returnToAppAfterPurchaseComplete() {
    Bundle bundle = getArguments();
    if (bundle != null && bundle.getBoolean(PURCHASE_IN_TAB)) {
      View loginContainer = LVATabUtilities.mainActivity.findViewById(
          R.id.loginContainer);
      loginContainer.setVisibility(View.INVISIBLE);
    }

    LVATabUtilities.hideKeyboard();

    Utilities.sendActionUnlockVideos();

  }

  private void closeLoginFullScreen() {
    LVATabUtilities.hideKeyboard();

    // With the tag "Login", the view fades to transparent and slides down by half of
    // getScreenSize()[1] over 400 ms, for example 1920 gives 960.0f, and navigates back when it
    // ends. Any other tag navigates back at once.
    if (getTag().equals("Login")) {
      getRootView().animate()
          .alpha(0.0f)
          .translationY((float) (LVATabUtilities.getScreenSize()[1] * .5))
          .setDuration(400)
          .setListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
              FullScreenNavigator.back();

              super.onAnimationEnd(animation);
            }

            // The listener hears at the start, so the view behind can fade in while this one fades
            // out.
            @Override public void onAnimationStart(Animator animation) {
              if (listener != null) {
                listener.fadeInView();
              }
              super.onAnimationStart(animation);
            }
          })
          .start();
    } else {
      FullScreenNavigator.back();
    }
  }

  /**
   * Always returns true, so the close path above handles every back press.
   */
  @Override public boolean onBackPressed() {
    closeLoginFullScreen();
    return true;
  }

  /**
   * The themed inner panel is the main view; getRootView returns the fragment's whole view, which
   * the close animation moves.
   */
  @Override protected View getMainView() {
    return subConstraint;
  }

  @Override protected View getRootView() {
    return getView();
  }

}
