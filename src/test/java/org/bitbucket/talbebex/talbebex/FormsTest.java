/*
 * Robolectric tests that fill in the support, contact and newsletter forms of MainActivity by
 * clicking its views, then check the alert each action raises and the line stored under
 * sData/portal. Each test starts the activity with the inherited launch() and opens its page from
 * a footer or header button. It then fills the fields and presses send. nextAlert reads the shown
 * dialog's message and closes it, so one test can send several times in a row. lastRecorded
 * compares the portal's stored lines before and after a send. The contact test relies on the form
 * checking its fields in a fixed order: name first, then email.
 */
package org.bitbucket.talbebex.talbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.bitbucket.talbebex.talbebex.activities.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FormsTest extends AppTestCase {

    private static String lastRecorded(String file) throws Exception {
        File recorded = new File(sData, "portal/" + file);
        if (!recorded.exists()) return null;
        List<String> lines = Files.readAllLines(recorded.toPath());
        return lines.isEmpty() ? null : lines.get(lines.size() - 1);
    }

    /** Shows the alert's message once one is shown, and closes it. */
    private static String nextAlert() throws Exception {
        // The wait comes first because the alert may show up only after the click has returned.
        // The message is read before the dismiss, and closing the dialog frees the screen for the
        // next send in the same test.
        AppHost.waitFor(() -> alertMessage() != null);
        String message = alertMessage();
        ShadowDialog.getLatestDialog().dismiss();
        return message;
    }

    @Test
    public void supportPageShowsItsTexts() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.footer_support_us_layout).performClick();
        // The support footer entry must land on pager page 2; the rest checks the start of each
        // country's text rather than the full wording.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Germany", ((TextView) activity.findViewById(R.id.tvDeutchTitle)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tvDeutchland)).getText().toString().startsWith("Donations from Germany"));
        assertTrue(((TextView) activity.findViewById(R.id.tvOsterreich)).getText().toString().startsWith("Donations from Austria"));
        assertTrue(((TextView) activity.findViewById(R.id.tvSchweiz)).getText().toString().startsWith("Donations from Switzerland"));
        assertTrue(((TextView) activity.findViewById(R.id.tvSupport)).getText().toString().contains("support"));
    }

    /**
     * No wait follows the footer click, so the contact form's views must be usable as soon as the
     * click returns.
     */
    private MainActivity openContact() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.footer_contact_us_layout).performClick();
        return activity;
    }

    /**
     * Types the name and email and clicks the radio button with id message, then presses send. A
     * message of 0 skips the radio click, so the form is sent with whatever message selection it
     * already holds.
     */
    private static void fill(MainActivity activity, String name, String email, int message) {
        ((EditText) activity.findViewById(R.id.etContactName)).setText(name);
        ((EditText) activity.findViewById(R.id.etContactEmail)).setText(email);
        if (message != 0) activity.findViewById(message).performClick();
        activity.findViewById(R.id.btnContactSend).performClick();
    }

    @Test
    public void contactFormIsSentToThePortal() throws Exception {
        MainActivity activity = openContact();
        fill(activity, "Anna", "anna@example.org", R.id.rbContactMessageDonation);
        assertEquals(activity.getString(R.string.success_contact_us), nextAlert());
        assertEquals("Anna\tanna@example.org\t" + activity.getString(R.string.contact_us_message_donation), lastRecorded("contacts.txt"));
        // After a successful send the form is reset: the name field is emptied and the chosen
        // radio button is unchecked.
        assertEquals("", ((EditText) activity.findViewById(R.id.etContactName)).getText().toString());
        assertFalse(((RadioButton) activity.findViewById(R.id.rbContactMessageDonation)).isChecked());
    }

    @Test
    public void contactFormChecksNameThenEmailThenMessageAndReportsServerErrors() throws Exception {
        MainActivity activity = openContact();
        // A name of a single space is refused even though email and message are valid, so
        // whitespace alone counts as an empty name.
        fill(activity, " ", "anna@example.org", R.id.rbContactMessageBooklet);
        assertEquals(activity.getString(R.string.error_contact_us_name_empty), nextAlert());
        fill(activity, "Anna", "anna@host", 0);
        assertEquals(activity.getString(R.string.error_e_mail_validation), nextAlert());
        fill(activity, "Anna", "anna@host.1", 0);
        assertEquals(activity.getString(R.string.error_e_mail_validation), nextAlert());

        // The portal address comes from a system property. Pointing it at deadUrl() makes an
        // otherwise valid send fail at the server, and finally puts the old address back for later
        // tests.
        String url = System.getProperty("ktv.portal.url");
        System.setProperty("ktv.portal.url", deadUrl());
        try {
            fill(activity, "Anna", "anna@example.org", R.id.rbContactMessageQuestion);
            assertEquals(activity.getString(R.string.error_server_respond), nextAlert());
        } finally {
            System.setProperty("ktv.portal.url", url);
        }
    }

    @Test
    public void contactFormWithoutAMessageSaysSo() throws Exception {
        MainActivity activity = openContact();
        // A fresh page with valid name and email but no radio ever clicked reaches the message
        // check.
        fill(activity, "Anna", "anna@example.org", 0);
        assertEquals(activity.getString(R.string.error_contact_us_message_not_selected), nextAlert());
    }

    private MainActivity openNewsletter() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.btnNewsLetter).performClick();
        // The wait for page 5 lets the page switch finish before the newsletter field is used.
        AppHost.waitFor(() -> ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem() == 5);
        return activity;
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void newsletterSubscribesAValidAddress() throws Exception {
        MainActivity activity = openNewsletter();
        EditText email = activity.findViewById(R.id.etNewsLetter);
        email.setText("ben@example.org");
        activity.findViewById(R.id.btnGetNews).performClick();
        assertEquals(activity.getString(R.string.success_subscription), nextAlert());
        // Only the start is compared, since the stored line holds more after the tab than the
        // address.
        assertTrue(lastRecorded("newsletter.txt").startsWith("ben@example.org\t"));
        assertEquals("", email.getText().toString());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void newsletterRejectsAddressesBothRulesRefuse() throws Exception {
        MainActivity activity = openNewsletter();
        EditText email = activity.findViewById(R.id.etNewsLetter);
        // The last stored line is kept before the attempts and must be unchanged afterwards,
        // showing neither refused address reached the portal. Null before and after also passes.
        String before = lastRecorded("newsletter.txt");
        for (String address : new String[]{"user@host", "a@b.1"}) {
            email.setText(address);
            activity.findViewById(R.id.btnGetNews).performClick();
            assertEquals(activity.getString(R.string.error_e_mail_validation), nextAlert());
        }
        assertEquals(before, lastRecorded("newsletter.txt"));
    }
}
