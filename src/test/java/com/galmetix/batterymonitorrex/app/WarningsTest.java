/*
 * Tests the warning path from a reading to the SMS and e-mail sent. Each test starts the app
 * through AppHost and saves a battery with voltage and temperature limits, two mobile numbers and
 * two receiving addresses. Readings come either as monitor notifications or straight to App's main
 * handler as message 17 (volts) or 18 (℃). SMS destinations are kept by a shadow that records
 * every send. E-mails are EmailSenderService starts, counted from the started-service queue and,
 * when run, delivered to a local GreenMail SMTP server. The date stamped per warning kind on the
 * battery shows the once-a-day rule.
 */
package com.galmetix.batterymonitorrex.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.galmetix.batterymonitorrex.AppHost;
import com.galmetix.batterymonitorrex.R;
import com.galmetix.batterymonitorrex.ble.BatteryMonitorStandIn;
import com.galmetix.batterymonitorrex.entity.VehicleInfo;
import com.galmetix.batterymonitorrex.util.DataOperator_BatteryMonitor;
import com.galmetix.batterymonitorrex.ui.WarningMsgSettingFragment;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jakarta.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Warnings: a reading past a limit of the current battery sends an SMS to each of its numbers and an e-mail to each
 * receiving address (GreenMail is the SMTP server), once a day per kind of warning.
 */
@RunWith(RobolectricTestRunner.class)
public class WarningsTest {
    private static final String LOGTAG = WarningsTest.class.getSimpleName();
    private static final String MONITOR_MAC = "D4:36:39:5A:10:2C";
    private static final String NUMBER_1 = "5550101";
    private static final String NUMBER_2 = "5550102";
    private static final String SENDER = "rex.sender@example.com";
    private static final String PASSWORD = "secret-pwd";
    private static final String ADDR_1 = "owner@example.com";
    private static final String ADDR_2 = "garage@example.com";

    private GreenMail mGreenMail;
    private App mApp;

    /** Records every text message sent, not only the last. */
    @Implements(SmsManager.class)
    public static class ShadowSmsManagerAll extends ShadowSmsManager {
        /**
         * Static because Robolectric makes the shadow instance, so tests read it through the
         * class. setUp clears it before each test.
         */
        static final List<String> SENT_TO = new ArrayList<>();

        @Override
        @Implementation
        protected void sendTextMessage(String destinationAddress, String scAddress, String text,
                                       PendingIntent sentIntent, PendingIntent deliveryIntent) {
            // Recorded before calling super, so every destination is kept. Super still keeps the
            // last message's parameters, which the low-voltage test reads.
            SENT_TO.add(destinationAddress);
            super.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
        }
    }

    @Before
    public void setUp() {
        // Resets the app's static state and drains the services started so far, so later counts
        // see only what the test causes.
        mApp = AppHost.start();
        ShadowSmsManagerAll.SENT_TO.clear();
        // SmsManager.getDefault() is made once per JVM, maybe under an earlier class's shadows: give it this one
        try {
            // Swaps the shadow kept in this field of the cached default SmsManager, so that its
            // sends land in ShadowSmsManagerAll.
            Field field = SmsManager.class.getDeclaredField("__robo_data__");
            field.setAccessible(true);
            field.set(SmsManager.getDefault(), new ShadowSmsManagerAll());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        mGreenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        mGreenMail.start();
        // The login is the sender address with the password the saved battery carries, so a
        // battery with another password cannot log in.
        mGreenMail.setUser(SENDER, SENDER, PASSWORD);
        // The host and port go into system properties for the e-mail sending. tearDown clears them
        // so that a later test does not reach a stopped server.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(mGreenMail.getSmtp().getPort()));
        // Every test starts with a SIM ready and a network connected. noSimCardOrNoNetwork
        // switches them off.
        setSimCard(TelephonyManager.SIM_STATE_READY);
        setNetworkConnected(true);
    }

    @After
    public void tearDown() {
        System.clearProperty("mail.smtp.host");
        System.clearProperty("mail.smtp.port");
        mGreenMail.stop();
    }

    @Test
    public void lowVoltageFromTheMonitorSendsSmsAndMailOnceADay() throws Exception {
        BatteryMonitorStandIn monitor = new BatteryMonitorStandIn(MONITOR_MAC, 95);
        saveBattery();
        monitor.comeInRange();
        AppHost.launchMain();
        // Ten seconds of the paused looper let the scan find the monitor and connect.
        AppHost.runFor(Duration.ofSeconds(10));
        // Drains services started while connecting, so emailServicesRun below counts only the
        // warning's.
        AppHost.runStartedServices();

        // A count of 0 means no clear-count write. 11.5 V is under the 12.00 low limit and above
        // the 10.50 critical one, so this is the low-voltage kind.
        assertTrue(monitor.notifyVoltage(0, 11.5f));
        AppHost.runFor(Duration.ofSeconds(1));
        // One e-mail service per receiving address.
        assertEquals(2, emailServicesRun());

        // The list equality also fixes the order: number 1 before number 2.
        assertEquals(Arrays.asList(NUMBER_1, NUMBER_2), ShadowSmsManagerAll.SENT_TO);
        // The text carries the reading with two decimals.
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().contains("11.50V"));
        MimeMessage[] messages = mGreenMail.getReceivedMessages();
        assertEquals(2, messages.length);
        List<String> list_to = new ArrayList<>();
        for (MimeMessage message : messages) {
            // Each message has a single recipient, so the two addresses arrive as separate mails.
            list_to.add(message.getAllRecipients()[0].toString());
            assertEquals(SENDER, message.getFrom()[0].toString());
            assertEquals(mApp.getString(R.string.warning_email_subject_title), message.getSubject());
            assertTrue(GreenMailUtil.getBody(message).contains("11.50V"));
        }
        assertTrue(list_to.contains(ADDR_1) && list_to.contains(ADDR_2));

        // the same kind again on the same day: nothing more
        assertTrue(monitor.notifyVoltage(0, 11.4f));
        AppHost.runFor(Duration.ofSeconds(1));
        // No e-mail service is started, and the SMS and mail counts stay at 2.
        assertEquals(0, emailServicesRun());
        assertEquals(2, ShadowSmsManagerAll.SENT_TO.size());
        assertEquals(2, mGreenMail.getReceivedMessages().length);
    }

    @Test
    public void voltageRules() {
        // The battery is made current without connecting, so readings go through App's handler
        // alone.
        VehicleInfo battery = makeCurrent(saveBattery());
        // The date string the app stamps on a battery when it sends a warning.
        String today = DataOperator_BatteryMonitor.getCurrentDate();

        // the coin cell's 2.55 V (no battery) and readings outside 5..30 V are not checked
        reading(17, 2.55f);
        // 4.9 V is just under the 5 V floor.
        reading(17, 4.9f);
        assertEquals(0, ShadowSmsManagerAll.SENT_TO.size());

        // below both limits: the critical warning, not the low one
        reading(17, 10.0f);
        assertEquals(today, battery.getDate_warning_sent_critical_voltage());
        // The low kind is not stamped as well.
        assertNull(battery.getDate_warning_sent_low_voltage());
        assertEquals(2, ShadowSmsManagerAll.SENT_TO.size());
        // emailServicesStarted drains the queue without running it, so no mail reaches GreenMail
        // here.
        assertEquals(2, emailServicesStarted());

        // a limit left empty is not checked
        battery.setLow_voltage_limit("");
        // 11.5 V is under the 12.00 limit the battery had, so only the emptied limit keeps it
        // quiet. battery is the app's current object, so the edit takes effect without saving.
        reading(17, 11.5f);
        assertNull(battery.getDate_warning_sent_low_voltage());
        assertEquals(2, ShadowSmsManagerAll.SENT_TO.size());
    }

    @Test
    public void temperatureRules() {
        VehicleInfo battery = makeCurrent(saveBattery());
        String today = DataOperator_BatteryMonitor.getCurrentDate();

        // limits unset are not checked
        battery.setHigh_temperature_limit(WarningMsgSettingFragment.INVALID_TEMPERATURE_VALUE);
        battery.setLow_temperature_limit(WarningMsgSettingFragment.INVALID_TEMPERATURE_VALUE);
        reading(18, 40);
        assertEquals(0, ShadowSmsManagerAll.SENT_TO.size());

        // high limit 100 ℉: 40 ℃ is 104 ℉
        battery.setHigh_temperature_limit(100);
        battery.setTemperature_unit_high("℉");
        reading(18, 40);
        assertEquals(today, battery.getDate_warning_sent_high_temperature());
        assertEquals(2, ShadowSmsManagerAll.SENT_TO.size());

        // low limit 0 ℃
        battery.setLow_temperature_limit(0);
        battery.setTemperature_unit_low("℃");
        reading(18, -5);
        assertEquals(today, battery.getDate_warning_sent_low_temperature());
        // Two more SMS, for the second kind.
        assertEquals(4, ShadowSmsManagerAll.SENT_TO.size());

        // over 70 ℃ and under -20 ℃: their own kinds, whatever the limits
        reading(18, 71);
        // 71 ℃ is also over the 100 ℉ limit, but the high kind is already stamped today, so only
        // the overheat kind sends. The same holds for -21 ℃ and the low kind.
        assertEquals(today, battery.getDate_warning_sent_overheat_temperature());
        reading(18, -21);
        assertEquals(today, battery.getDate_warning_sent_undercool_temperature());
        // Four kinds times two numbers.
        assertEquals(8, ShadowSmsManagerAll.SENT_TO.size());
        // No earlier call in this test drained the queue, so all eight e-mail starts are counted:
        // one per kind and address.
        assertEquals(8, emailServicesStarted());
    }

    @Test
    public void warningsOffSendNothing() {
        VehicleInfo vehicleInfo = newBattery();
        vehicleInfo.setWarning_enable(0);
        // Saved and read back, so the flag as stored is what the checks see.
        App.gDbOperator.insertVehicleInfo2Db(vehicleInfo);
        App.refresh_gArrayList_vehicle_info();
        makeCurrent(App.gArraylist_vehicle_info.get(0));

        // 10.0 V is under the critical limit and 75 ℃ is over the overheat threshold, so both
        // would warn if warnings were on.
        reading(17, 10.0f);
        reading(18, 75);
        assertEquals(0, ShadowSmsManagerAll.SENT_TO.size());
        assertEquals(0, emailServicesStarted());
    }

    @Test
    public void noSimCardOrNoNetwork() {
        makeCurrent(saveBattery());

        // no SIM card: the e-mails go, no SMS
        setSimCard(TelephonyManager.SIM_STATE_ABSENT);
        reading(17, 11.5f);
        // A toast asks for a SIM card.
        assertTrue(ShadowToast.showedToast(mApp.getString(R.string.toast_pls_insert_simcard)));
        assertEquals(0, ShadowSmsManagerAll.SENT_TO.size());
        assertEquals(2, emailServicesStarted());

        // no network: the SMS go, no e-mail
        setSimCard(TelephonyManager.SIM_STATE_READY);
        setNetworkConnected(false);
        reading(17, 10.0f);
        assertTrue(ShadowToast.showedToast(mApp.getString(R.string.toast_no_internet_connection)));
        assertEquals(2, ShadowSmsManagerAll.SENT_TO.size());
        // The queue was drained after the first reading, so 0 counts only this reading's services.
        assertEquals(0, emailServicesStarted());
    }

    @Test
    public void wrongMailboxPasswordSendsNoMail() {
        VehicleInfo battery = makeCurrent(saveBattery());
        // Changed on the current object after saving, so the app's in-memory battery carries a
        // password that does not match the GreenMail user's.
        battery.setMailbox_pwd("wrong-pwd");

        reading(17, 11.5f);
        // Both services still start and run, but no message arrives. The SMS are not affected.
        assertEquals(2, emailServicesRun());
        assertEquals(0, mGreenMail.getReceivedMessages().length);
        assertEquals(2, ShadowSmsManagerAll.SENT_TO.size());
    }

    // a battery with warnings on, as the settings screen fills it
    private static VehicleInfo newBattery() {
        VehicleInfo vehicleInfo = new VehicleInfo();
        vehicleInfo.setVehicle_name("Car");
        vehicleInfo.setPaired_device_mac(MONITOR_MAC);
        vehicleInfo.setWarning_enable(1);
        vehicleInfo.setLow_voltage_limit("12.00");
        vehicleInfo.setCritical_voltage_limit("10.50");
        vehicleInfo.setHigh_temperature_limit(60);
        vehicleInfo.setTemperature_unit_high("℃");
        vehicleInfo.setLow_temperature_limit(-10);
        vehicleInfo.setTemperature_unit_low("℃");
        vehicleInfo.setMobile_number_1(NUMBER_1);
        vehicleInfo.setMobile_number_2(NUMBER_2);
        vehicleInfo.setMailbox_account(SENDER);
        vehicleInfo.setMailbox_pwd(PASSWORD);
        vehicleInfo.setMailbox_addr_1(ADDR_1);
        vehicleInfo.setMailbox_addr_2(ADDR_2);
        return vehicleInfo;
    }

    // saved and read back as the app reads it
    private static VehicleInfo saveBattery() {
        // Reading the list back gives the tests the same object the app's list holds.
        App.gDbOperator.insertVehicleInfo2Db(newBattery());
        App.refresh_gArrayList_vehicle_info();
        return App.gArraylist_vehicle_info.get(0);
    }

    private static VehicleInfo makeCurrent(VehicleInfo vehicleInfo) {
        App.gCurrent_vehicle_info = vehicleInfo;
        return vehicleInfo;
    }

    // a reading as DataOperator_BatteryMonitor hands it on: 17 volts, 18 ℃
    private static void reading(int what, Object value) {
        // Both int arguments are -1. idle runs the posted message at once, because the main looper
        // is paused.
        App.sendMsg2UI(App.gMainHandler, what, -1, -1, value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int emailServicesStarted() {
        int count = 0;
        Intent intent;
        // Polling consumes the queued intents, so each call counts only the services started since
        // the previous call, and none of them run.
        while ((intent = shadowOf(mApp).getNextStartedService()) != null)
            if (intent.getComponent().getClassName().equals(EmailSenderService.class.getName()))
                count++;
        return count;
    }

    private static int emailServicesRun() {
        int count = 0;
        // Runs every queued service, so each EmailSenderService actually tries to send. The count
        // keeps only the e-mail ones.
        for (Intent intent : AppHost.runStartedServices())
            if (intent.getComponent().getClassName().equals(EmailSenderService.class.getName()))
                count++;
        return count;
    }

    private void setSimCard(int simState) {
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(simState);
    }

    private void setNetworkConnected(boolean connected) {
        // The info is marked as available either way, and only its detailed state and connected
        // flag follow the argument.
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected);
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(networkInfo);
    }
}
