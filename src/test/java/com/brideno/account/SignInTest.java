/*
 * Tests the sign-in flows on the main screen. The signIn helper opens the drawer's sign-in page,
 * fills its fields in order and taps Continue. Each test then waits for the server's answer as a
 * dialog, reads the stored customer and checks which content is locked. The password-gate test
 * swaps the settings the app reads at launch, and sets them back once the gate is open.
 */
package com.brideno.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.host.Device;
import com.brideno.masterproject.LoginScreen;
import com.brideno.refactor.navigator.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/** The password gate, and signing in and out against the app's server. */
public class SignInTest extends AppSession {

    /** Opens the drawer's sign-in page and signs in with what is typed; returns the fields shown. */
    static List<EditText> signIn(Activity main, String... typed) {
        main.findViewById(R.id.tv_sign_in).performClick();
        Device.idle();
        List<EditText> fields = fields(top(main));
        // The typed values fill the fields in order, so passing fewer values leaves the later
        // fields empty; passing more values than there are fields throws.
        for (int i = 0; i < typed.length; i++) {
            fields.get(i).setText(typed[i]);
        }
        // The sign-in page shows over the main screen, so Continue is looked up under the activity
        // on top.
        Device.tap(top(main), "Continue");
        return fields;
    }

    /** Signs in as the sample student and closes the welcome dialog. */
    static void signInAsStudent(Activity main) throws Exception {
        signIn(main, "student@example.com", "letmein");
        waitForDialog("Login successful");
        Device.answer("OK");
    }

    static void waitForDialog(String text) throws Exception {
        // The check is polled for up to 10 s while the main looper's clock moves on, so the dialog
        // can come from a server answer on another thread.
        assertTrue("no dialog " + text, Device.runUntil(() -> Device.dialog().contains(text), 10000));
    }

    @Test
    public void theAppOpensOnlyWithItsPassword() throws Exception {
        // The bundled settings with a password: the gate reads them before anything else starts.
        Application app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        int settings = base.getIdentifier("properties_app", "raw", app.getPackageName());
        // The "\A" delimiter makes the whole stream one token, so next() returns the full settings
        // text.
        String json = new Scanner(base.openRawResource(settings), "UTF-8").useDelimiter("\\A").next();
        // The Password key goes in right after the first brace, so {"AppId": ...} becomes
        // {"Password": "open sesame","AppId": ...}.
        byte[] withPassword = json.replaceFirst("\\{", "{\"Password\": \"open sesame\",").getBytes("UTF-8");
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                // Each read of the settings gets a new stream over the edited bytes; every other
                // resource comes from the real resources.
                return id == settings ? new ByteArrayInputStream(withPassword) : super.openRawResource(id);
            }
        };
        LVATabUtilities.context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
        Activity gate = Device.launch();
        // The edited settings only need to last through the launch; resetting the context here
        // keeps later reads on the real settings.
        LVATabUtilities.context = app;
        assertEquals(Arrays.asList("Please enter your password", "Continue"), Device.texts(gate));

        ((EditText) gate.findViewById(R.id.editText1)).setText("open");
        gate.findViewById(R.id.button1).performClick();
        Device.idle();
        assertEquals(Arrays.asList("Wrong password", "Please try again.", "OK"), Device.dialog());
        Device.answer("OK");
        // A refused password clears the field.
        assertEquals("", ((EditText) gate.findViewById(R.id.editText1)).getText().toString());

        ((EditText) gate.findViewById(R.id.editText1)).setText("open sesame");
        gate.findViewById(R.id.button1).performClick();
        Device.follow(gate);
        // The main screen is only checked once the catalogue shows, which can take up to 20 s.
        assertTrue(Device.runUntil(() -> LVATabUtilities.mainActivity != null && Device.texts(LVATabUtilities.mainActivity).contains("Strength Training"), 20000));
    }

    @Test
    public void signingInUnlocksTheCustomersPurchases() throws Exception {
        Activity main = Device.mainScreen();
        assertTrue(locked(top(main)).contains("Week 2: Building Up"));

        signIn(main, "student@example.com", "letmein");
        waitForDialog("Login successful");
        assertEquals(Arrays.asList("Login successful", "All content has been unlocked.", "OK"), Device.dialog());
        Device.answer("OK");
        // Moving the clock on 2 s runs the delayed work after the dialog closes, so the unlock is
        // done before the check.
        Device.advanceClock(2000);
        assertFalse(locked(top(main)).contains("Week 2: Building Up"));
        assertEquals("1001", Utilities.getExternalCustomerID());
    }

    @Test
    public void theVhxSamplesSubscriberSignsInFromTheDrawer() throws Exception {
        // The VHX sample opens on an onboarding screen rather than the main screen, so Skip is
        // tapped first.
        Device.setAppProperties("AppId", "SampleVHXApp", "DataSource", "VHX");
        Activity onboarding = Device.mainScreen();
        Device.tap(onboarding.getWindow().getDecorView(), "Skip");
        // The drawer is on the main activity, not on the onboarding screen that was returned.
        signIn(LVATabUtilities.mainActivity, "viewer@example.com", "any");
        waitForDialog("Login successful");
        assertEquals("70001", Utilities.getExternalCustomerID());
        // Purchases load after sign-in, so the check waits up to 10 s.
        assertTrue(Device.runUntil(() -> Utilities.isItemPurchased("video", "6001"), 10000));
    }

    @Test
    public void aWrongPasswordOrAnUnknownEmailShowsTheServersAnswer() throws Exception {
        Activity main = Device.mainScreen();
        // "let me in" differs from the sample password "letmein" only by its spaces.
        List<EditText> fields = signIn(main, "student@example.com", "let me in");
        waitForDialog("The password is not correct.");
        assertEquals(Arrays.asList("Login failed", "The password is not correct.", "OK"), Device.dialog());
        Device.answer("OK");

        // Only the email changes; the wrong password stays in its field.
        fields.get(0).setText("nobody@example.com");
        Device.tap(top(main), "Continue");
        waitForDialog("No account was found for this email.");
        // A failed sign-in stores no customer, leaves content locked and adds no Sign out to the
        // drawer.
        assertEquals("", Utilities.getExternalCustomerID());
        assertEquals("", Utilities.getCustomerEmail());
        assertTrue(locked(main.getWindow().getDecorView()).contains("Week 2: Building Up"));
        ((MainActivity) main).openDrawerLayout();
        assertFalse(Device.texts(main).contains("Sign out"));
    }

    @Test
    public void thePasswordIsRequiredWhereTheDataSourceHasOne() throws Exception {
        Activity main = Device.mainScreen();
        // Only the email is typed, so the password field stays empty.
        List<EditText> fields = signIn(main, "student@example.com");
        assertEquals(2, fields.size());
        assertTrue(fields.get(1).getTransformationMethod() instanceof PasswordTransformationMethod);
        // The dialog shows at once with no wait, so the empty field is refused before any server
        // call.
        assertEquals(Arrays.asList("Please enter your email and password before proceeding.", "OK"), Device.dialog());
        Device.answer("OK");

        // "student" has no email form and is refused by the same dialog.
        fields.get(0).setText("student");
        fields.get(1).setText("letmein");
        Device.tap(top(main), "Continue");
        assertEquals(Arrays.asList("Please enter your email and password before proceeding.", "OK"), Device.dialog());
        // Running 500 ms checks that no sign-in completes later.
        Device.run(500);
        assertEquals("", Utilities.getExternalCustomerID());
    }

    @Test
    public void aKajabiMemberSignsInWithTheEmailAlone() throws Exception {
        LVATabUtilities.appProperties.put("DataSource", "Kajabi");
        Activity main = Device.mainScreen();
        // With Kajabi as the data source, the page has a single field.
        assertEquals(1, signIn(main, "member@example.com").size());
        waitForDialog("Login successful");
        assertEquals("1002", Utilities.getExternalCustomerID());
    }

    @Test
    public void theProfileShowsTheEmailAndSignsOut() throws Exception {
        Activity main = Device.mainScreen();
        signInAsStudent(main);

        ((MainActivity) main).openDrawerLayout();
        main.findViewById(R.id.profile).performClick();
        Activity profile = Device.follow(main);
        // The profile opens as the login screen, which shows the signed-in email.
        assertTrue(profile instanceof LoginScreen);
        assertEquals(Arrays.asList("Email", "student@example.com", "Sign out"), Device.texts(profile));

        Device.tap(profile.getWindow().getDecorView(), "Sign out");
        Device.advanceClock(2000);
        // Signing out finishes the profile, clears the customer and locks the content again.
        assertTrue(profile.isFinishing());
        assertEquals("", Utilities.getExternalCustomerID());
        assertTrue(locked(top(main)).contains("Week 2: Building Up"));
    }

    @Test
    public void aTabLockedUntilSignInAsksToSignInAgainAfterSigningOut() throws Exception {
        Activity main = Device.mainScreen();
        signInAsStudent(main);
        // Tab "1" is marked after sign-in, so signing out is what makes it ask again.
        LVATabUtilities.vidAppTabs.get("1").setProperties(Collections.singletonMap("LockedUntilSignIn", "1"));

        ((MainActivity) main).openDrawerLayout();
        main.findViewById(R.id.sign_out).performClick();
        assertTrue(Device.runUntil(() -> Device.texts(main).containsAll(Arrays.asList("Sign in", "Continue")), 10000));

        // The sign-in form now shows in the main screen's own window, so the fields are read
        // there.
        List<EditText> fields = fields(main.getWindow().getDecorView());
        fields.get(0).setText("student@example.com");
        fields.get(1).setText("letmein");
        Device.tap(main.getWindow().getDecorView(), "Continue");
        waitForDialog("Login successful");
        Device.answer("OK");
        // Continue goes away once the form closes after the new sign-in.
        assertTrue(Device.runUntil(() -> !Device.texts(main).contains("Continue"), 10000));
    }
}
