/*
 * Drives the About screen under Robolectric by reaching it the way a user does, through the main
 * screen's settings popup, then checks what it shows and which intents its two links start.
 * openFromMainMenu clicks the popup item, takes the intent the main screen recorded and builds
 * AboutActivity from that same intent, so both tests start from what the main screen actually
 * sent. The first test follows the chooser and view intents fired by the feedback and website
 * rows. The second makes intent resolution strict, so the same clicks find no handler and must
 * fall back to toasts.
 */
package com.galmetix.batterymonitorrex.ui;

import android.content.Intent;
import android.net.Uri;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.galmetix.batterymonitorrex.AppHost;
import com.galmetix.batterymonitorrex.R;
import com.galmetix.batterymonitorrex.app.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The About screen, opened from the main menu: the version, the feedback e-mail and the website.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private App mApp;

    @Before
    public void setUp() {
        // The App is kept because the second test switches on strict activity checking through its
        // shadow.
        mApp = AppHost.start();
    }

    private AboutActivity openFromMainMenu() {
        MainUI_BatteryMonitor main = AppHost.launchMain().get();
        // Running for zero time lets work already queued during launch run, so the action bar's
        // custom view is ready before it is clicked.
        AppHost.runFor(Duration.ZERO);
        main.getActionBar().getCustomView().findViewById(R.id.imageBtn_user_settings).performClick();
        PopupMenu popupMenu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not shown on a screen, so the listener the main screen registered is called
        // directly with the About item, as a tap on it would.
        shadowOf(popupMenu).getOnMenuItemClickListener().onMenuItemClick(popupMenu.getMenu().findItem(R.id.action_about));
        // Robolectric only records started activities, so the intent is taken from that record and
        // checked to target AboutActivity before it is built.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent gives AboutActivity any extras the main screen put in
        // it.
        return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    }

    @Test
    public void aboutShowsTheVersionAndOpensFeedbackAndWebsite() {
        AboutActivity about = openFromMainMenu();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.textView_about_version)).getText().toString());

        about.findViewById(R.id.textView_feedback).performClick();
        // The feedback row wraps its e-mail intent in a chooser, so the mail intent is read back
        // from the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"info@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(about.getString(R.string.about_email_feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        about.findViewById(R.id.textView_website).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://www.vendor.example"), web.getData());

        // The back button in the custom action bar finishes the screen rather than starting
        // anything.
        about.getActionBar().getCustomView().findViewById(R.id.imgBtn_app_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void withNoMailOrBrowserAppAToastSaysSo() {
        AboutActivity about = openFromMainMenu();
        // With activity checking on, starting an intent that no installed app resolves throws,
        // which is the path both clicks below take.
        shadowOf(mApp).checkActivities(true);

        about.findViewById(R.id.textView_feedback).performClick();
        assertEquals(about.getString(R.string.about_toast_no_email_client_installed), ShadowToast.getTextOfLatestToast());
        about.findViewById(R.id.textView_website).performClick();
        assertEquals(about.getString(R.string.about_toast_no_web_browser_installed), ShadowToast.getTextOfLatestToast());
        // Neither failed start is recorded, so the started-activity queue stays empty.
        assertNull(shadowOf(about).getNextStartedActivity());
    }
}
