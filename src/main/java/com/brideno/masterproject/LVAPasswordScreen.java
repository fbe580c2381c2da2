/*
 * Password gate shown before the splash screen. onCreate reads properties_app; when a Password is
 * set and the "passwordUnlocked" preference still holds its default, it builds the entry form,
 * otherwise it goes straight to LVASplashScreen as the root of a new task. verifyPassword takes a
 * View so it can act as a click handler; on a match it opens the splash screen and records the
 * unlock, and on a mismatch it shows a localized alert.
 */
package com.brideno.masterproject;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;

import java.util.Map;

/**
 * Activity password
 *
 */
public class LVAPasswordScreen extends Activity {
    TextView label;
    /**
     * These form views are assigned only on the password branch of onCreate, which verifyPassword
     * relies on.
     */
    EditText textField;
    Button  button;
    /**
     * Fraction of screen height used as the login panel's top margin.
     */
    private double labelTopMargin;
    String labelText;
    /**
     * Expected value, copied from the Password property.
     */
    String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, String> appProperties = LVATabUtilities.readPropertiesFile("properties_app");

        Log.d("BRIDENO", "Calling activity - " + getCallingActivity());

        // check if password for application is set in backend
        if(appProperties.get("Password") != null && PreferenceManager.getDefaultSharedPreferences(this).getString("passwordUnlocked", "passwordNotEntered") == "passwordNotEntered" ) {
            setContentView(R.layout.activity_password_screen);

            label = (TextView)findViewById(R.id.textView1);
            textField = (EditText)findViewById(R.id.editText1);
            button = (Button)findViewById(R.id.button1);

            // E.g. 0.33 of a 1920 px tall screen gives a 633.6 px margin, which setPositionAndSize
            // rounds to 634.
            labelTopMargin = 0.33;
            labelText = "Please enter your password";


            password = appProperties.get("Password");
            setPositionAndSize();
        }else{
            // These flags make the splash screen the root of a fresh task, so Back cannot return
            // here.
            Intent intent = new Intent(this,LVASplashScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    public void verifyPassword(View sender) {
        // Exact, case-sensitive comparison with the stored property.
        if(textField.getText().toString().equals(password)) {
            startActivity(new Intent(this, LVASplashScreen.class));

            // Stores a value other than the "passwordNotEntered" default that onCreate checks for.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("passwordUnlocked", "true").apply();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, 5);
            alertDialog
                    .setTitle(LVATabUtilities.getLocalizedString(getString(R.string.wrong_password)))
                    .setMessage(LVATabUtilities.getLocalizedString(getString(R.string.pls_try_again)))
                    .setPositiveButton(LVATabUtilities.getLocalizedString(getString(R.string.ok)),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // Pressing OK clears the field for another attempt.
                            textField.setText("");
                        }
                    }).show();
        }
    }

    @SuppressLint("NewApi")
    public void setPositionAndSize(){
        // Index 0 is width and 1 is height; only the height drives the margin.
        int[] size = LVATabUtilities.getScreenSize();
        int screenWidth = size[0];
        int screenHeight = size[1];
        LinearLayout loginPanel = (LinearLayout)findViewById(R.id.loginPanel);
        RelativeLayout.LayoutParams layoutParameters = (RelativeLayout.LayoutParams)loginPanel.getLayoutParams();
        // Rounds to the nearest pixel; setLayoutParams below applies the new margin.
        layoutParameters.topMargin = (int)Math.round(labelTopMargin*screenHeight);

        loginPanel.setLayoutParams(layoutParameters);
        label.setTextColor(Color.parseColor("#FFFFFF"));
        label.setText(labelText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
