/*
 * Drives the launch onboarding through Device: each test sets app properties, opens the main
 * screen and checks that the onboarding activity comes first. lastPage also copies everything
 * written to System.out into printed, where emailsSentTo counts the sign-in emails the server
 * reports, and restoreOut puts the real stream back after each test. The tests either skip the
 * slides to reach the guest welcome page, or sign in on the last page and check the stored
 * customer id and email.
 */
package com.brideno.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.host.Device;
import com.brideno.masterproject.OnBoardingActivity;
import com.brideno.refactor.navigator.FullScreenNavigator;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The slides shown at launch, and signing in on their last page for the other data sources. */
public class OnboardingTest extends AppSession {
    /**
     * Three entries, one background and two image slides, given as the OnboardingScreens setting
     * in the last test.
     */
    private static final String SLIDES = "[{\"Type\":\"background\",\"ImageName\":\"onboarding_background.png\"},"
            + "{\"Type\":\"image\",\"ImageName\":\"onboarding_slide_1.png\"},{\"Type\":\"image\",\"ImageName\":\"onboarding_slide_2.png\"}]";

    private final PrintStream stdout = System.out;
    /** What the stand-in servers print: the VHX stand-in prints the sign-in emails it sends. */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @After
    public void restoreOut() {
        // lastPage replaces System.out, so without this step later tests would keep writing into
        // this test's buffer.
        System.setOut(stdout);
    }

    /** Launches with these settings (key, value, ...) and returns the onboarding on its last page. */
    private Activity lastPage(String... settings) throws Exception {
        // Each byte goes both to the real output and to printed, and the true argument flushes the
        // stream on every println.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                stdout.write(b);
                printed.write(b);
            }
        }, true));
        Device.setAppProperties(settings);
        Activity onboarding = Device.mainScreen();
        assertTrue(onboarding instanceof OnBoardingActivity);
        ViewPager pager = onboarding.findViewById(R.id.container);
        // Jumps straight to the last page without the scroll animation, because the email field
        // and login button used by signInWith are found on the onboarding activity.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        Device.advanceClock(2000);
        return onboarding;
    }

    private void signInWith(Activity onboarding, String email) {
        ((EditText) onboarding.findViewById(R.id.email)).setText(email);
        onboarding.findViewById(R.id.btnLogin).performClick();
    }

    private int emailsSentTo(String email) {
        // Pattern.quote keeps the dots of the address literal, so two sends to the same address
        // give a count of 2.
        Matcher link = Pattern.compile("VHX sign-in email to " + Pattern.quote(email) + ": ").matcher(printed.toString());
        int count = 0;
        while (link.find()) {
            count++;
        }
        return count;
    }

    @Test
    public void theSlidesShowAtLaunchUntilSkippedThenTheGuestIsWelcomed() throws Exception {
        Device.setAppProperties("AppId", "SampleVHXApp", "DataSource", "VHX"); // the VHX sample's server names its slides
        Activity onboarding = Device.mainScreen();
        assertTrue(onboarding instanceof OnBoardingActivity);
        // The first page shows only the text of the Skip button.
        assertEquals(Arrays.asList("Skip"), Device.texts(onboarding));

        Device.tap(onboarding.getWindow().getDecorView(), "Skip");
        assertTrue(onboarding.isFinishing());
        // Skipping finishes the onboarding, and the wait of up to 5000 ms lasts until a
        // full-screen page opens over the main activity.
        assertTrue(Device.runUntil(() -> FullScreenNavigator.getCurrentFragment() != null, 5000));
        Device.advanceClock(2000);
        assertTrue(Device.texts(top(LVATabUtilities.mainActivity)).toString(),
                Device.texts(top(LVATabUtilities.mainActivity)).containsAll(Arrays.asList("Start free trial", "Log in", "Browse")));
    }

    @Test
    public void aVhxCustomerSignsInByEmailAndGetsTheSignInLink() throws Exception {
        Activity onboarding = lastPage("AppId", "SampleVHXApp", "DataSource", "VHX"); // the VHX sample names its slides
        assertEquals(3, ((ViewPager) onboarding.findViewById(R.id.container)).getAdapter().getCount());

        signInWith(onboarding, "nobody@example.com");
        assertTrue(Device.runUntil(() -> Device.dialog().contains("Sorry, we can't find a user matching this email address!"), 10000));
        Device.answer("OK");
        // An unknown address leaves no customer id stored.
        assertEquals("", Utilities.getExternalCustomerID());

        signInWith(onboarding, "viewer@example.com");
        assertTrue(Device.runUntil(() -> emailsSentTo("viewer@example.com") == 1, 10000));
        // The server's answer for this address stores customer id 70001 together with the email.
        assertEquals("70001", Utilities.getExternalCustomerID());
        assertEquals("viewer@example.com", Utilities.getCustomerEmail());
        assertTrue(Device.texts(onboarding).containsAll(Arrays.asList("Check your inbox", "Resend mail")));

        Device.tap(onboarding.getWindow().getDecorView(), "Resend mail");
        assertTrue(Device.runUntil(() -> emailsSentTo("viewer@example.com") == 2, 10000));

        // The customer follows the link some seconds later; the app, still asking, learns of it.
        Device.run(3000);
        // Captures the confirmation link that follows ": " in the printed email, up to the next
        // whitespace.
        Matcher link = Pattern.compile(": (http\\S+/login/confirm/\\S+)").matcher(printed.toString());
        assertTrue(link.find());
        // Opening and closing the stream sends one GET to the link, as following it in a browser
        // would.
        new URL(link.group(1)).openStream().close();
        assertTrue(Device.runUntil(() -> printed.toString().contains("VHX sign-in confirmed to the app"), 10000));
    }

    @Test
    public void aKajabiMemberSignsInByEmailAndTheSlidesClose() throws Exception {
        Activity onboarding = lastPage("OnboardingScreens", SLIDES, "DataSource", "Kajabi");
        signInWith(onboarding, "member@example.com");
        assertTrue(Device.runUntil(onboarding::isFinishing, 10000));
        assertEquals("1002", Utilities.getExternalCustomerID());
        assertEquals("member@example.com", Utilities.getCustomerEmail());
        // This data source signs in without any sign-in email being printed.
        assertFalse(printed.toString().contains("VHX sign-in email"));
    }
}
