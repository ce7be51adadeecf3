package net.ixtaren.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixtaren.SignedIn;
import net.ixtaren.R;
import net.ixtaren.activities.CrimMainActivity;
import net.ixtaren.activities.MainActivity;
import net.ixtaren.activities.PayExpiredDialog;
import net.ixtaren.activities.SettingActivity;
import net.ixtaren.utils.CrimAppPref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

import stubs.phone.Gcm;
import stubs.phone.Phone;

/** Sends the server pushes, its notices, and the push registration, from the GCM broadcast. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends SignedIn {

    @After
    public void tearDown() {
        // mServiceRunning is static, so it is cleared after each test; a value left by one test
        // would otherwise be seen by the next.
        CrimSendMessageService.mServiceRunning = null;
    }

    private static Map<String, String> recipient(String name, String number, String word) {
        Map<String, String> r = new HashMap<>();
        r.put("name", name);
        r.put("phoneNumber", number);
        // changeWord2 fills %CHANGEWORD2% in the text; it is null for the second recipient.
        r.put("changeWord2", word);
        return r;
    }

    private int groupSend(List<String> files, Long reserveTime) {
        // %CHANGEWORD1% takes the name and %CHANGEWORD2% the word, giving "홍길동님, 보험료 안내드립니다."; a
        // null reserveTime means send now.
        return server.createSend("sales01", "", "%CHANGEWORD1%님, %CHANGEWORD2% 안내드립니다.", files,
                Arrays.asList(recipient("홍길동", "01011112222", "보험료"), recipient("이순신", "01033334444", null)),
                reserveTime);
    }

    @Test
    public void sendsWhatTheServerPushesAndReportsEachResult() {
        int sendId = groupSend(Collections.<String>emptyList(), null);
        // Hands the server's pending push to the app as the GCM broadcast.
        Gcm.deliver(server);

        // The first message reaches the radio; meanwhile every screen says a send is going on.
        assertTrue(Phone.await(() -> Phone.answerSentSms(Activity.RESULT_OK, 1) == 1));
        assertEquals("홍길동님, 보험료 안내드립니다.", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams()
                .getParts().get(0));
        Robolectric.buildActivity(SettingActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);

        // The second one fails: it is reported as failed and not kept as sent.
        assertTrue(Phone.await(() -> Phone.answerSentSms(SmsManager.RESULT_ERROR_RADIO_OFF, 1) == 1));
        // Waits for both results and for the service to clear its running flag.
        assertTrue(Phone.await(() -> server.sendResults(sendId).size() == 2 && CrimSendMessageService.mServiceRunning == null));
        JsonArray results = server.sendResults(sendId);
        assertEquals("01011112222", results.get(0).getAsJsonObject().get("phoneNumber").getAsString());
        assertTrue(results.get(0).getAsJsonObject().get("result").getAsBoolean());
        assertFalse(results.get(1).getAsJsonObject().get("result").getAsBoolean());

        List<JsonObject> posted = server.activities();
        // Only the message that went out is posted as an activity, carrying the sendId and type
        // "WO".
        assertEquals(1, posted.size());
        assertEquals("MG", posted.get(0).get("activityType").getAsString());
        assertEquals(sendId, posted.get(0).get("sendId").getAsInt());
        assertEquals("WO", posted.get(0).get("messageSentType").getAsString());
        // The wake lock is released once the send ends.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aRefusedReportGoesOnAndAMissingImageEndsTheSend() {
        // The server forgets the send once its first message is on its way, and refuses the reports.
        int sendId = groupSend(Collections.<String>emptyList(), null);
        Gcm.deliver(server);
        assertTrue(Phone.await(() -> shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams() != null));
        // Cancelled after the first message is on its way; both are still answered, and the
        // service must still finish and release its lock.
        server.cancelSend("sales01", sendId);
        assertTrue(Phone.await(() -> Phone.answerSentSms(Activity.RESULT_OK, 1) == 1));
        assertTrue(Phone.await(() -> Phone.answerSentSms(Activity.RESULT_OK, 1) == 1));
        assertTrue(Phone.await(() -> CrimSendMessageService.mServiceRunning == null
                && !ShadowPowerManager.getLatestWakeLock().isHeld()));

        // Kept so the next wait can tell a new lock, taken by the second send, from this one.
        PowerManager.WakeLock earlier = ShadowPowerManager.getLatestWakeLock();
        // The image cannot be found, which ends this send.
        groupSend(Collections.singletonList("no-such-file"), null);
        Gcm.deliver(server);
        assertTrue(Phone.await(() -> ShadowPowerManager.getLatestWakeLock() != earlier
                && !ShadowPowerManager.getLatestWakeLock().isHeld() && CrimSendMessageService.mServiceRunning == null));
    }

    @Test
    public void aReservedSendWaitsForItsTimeAndCanBeCancelled() {
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        long at = System.currentTimeMillis() + 3600000;
        int cancelled = groupSend(Collections.<String>emptyList(), at);
        Gcm.deliver(server);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // A reserved send only sets an RTC_WAKEUP alarm at exactly its time; the service does not
        // start yet.
        assertEquals(at, alarm.getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertNull(CrimSendMessageService.mServiceRunning);

        // A push after the cancel removes the pending alarm.
        server.cancelSend("sales01", cancelled);
        Gcm.deliver(server);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        int reserved = groupSend(Collections.<String>emptyList(), at);
        Gcm.deliver(server);
        // Firing the alarm by hand starts the reserved send; both its messages then need an
        // answer.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        assertTrue(Phone.await(() -> Phone.answerSentSms(Activity.RESULT_OK, 1) == 1));
        assertTrue(Phone.await(() -> Phone.answerSentSms(Activity.RESULT_OK, 1) == 1));
        assertTrue(Phone.await(() -> server.sendResults(reserved).size() == 2));
    }

    @Test
    public void aRefusedSendStopsTheServiceAndWifiIsNoticed() {
        int sendId = groupSend(Collections.singletonList("img1"), null);
        // Cancelled before the push arrives: the service takes and releases a wake lock, then
        // stops without sending.
        server.cancelSend("sales01", sendId);
        Gcm.deliver(server);
        assertTrue(Phone.await(() -> ShadowPowerManager.getLatestWakeLock() != null
                && !ShadowPowerManager.getLatestWakeLock().isHeld()));
        assertNull(CrimSendMessageService.mServiceRunning);

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // With Wi-Fi connected, the image send is reported as failed and a notification carrying
        // noti_wifi is posted.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        int wifiSend = groupSend(Collections.singletonList("img1"), null);
        Gcm.deliver(server);
        NotificationManager notices = app.getSystemService(NotificationManager.class);
        assertTrue(Phone.await(() -> server.sendResults(wifiSend).size() == 2));
        Notification wifi = shadowOf(notices).getAllNotifications().get(0);
        assertTrue(shadowOf(wifi.contentIntent).getSavedIntent().getBooleanExtra("noti_wifi", false));
        assertFalse(server.sendResults(wifiSend).get(0).getAsJsonObject().get("result").getAsBoolean());
    }

    /** Taps the notification as the user would, and returns the notice with this title it opens. */
    private Dialog tapNotice(String title) {
        NotificationManager notices = app.getSystemService(NotificationManager.class);
        List<Notification> shown = shadowOf(notices).getAllNotifications();
        Intent tapped = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // Clears the notifications, so the next call's get(0) picks the new one.
        notices.cancelAll();
        // Follows the tap through the launcher to home, which opens the notice.
        Activity launcher = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        Intent home = shadowOf(launcher).getNextStartedActivity();
        Robolectric.buildActivity(CrimMainActivity.class, home).setup();
        Dialog notice = null;
        // The last dialog that matches wins; null if none does, so the caller's findViewById
        // throws.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof PayExpiredDialog && title.equals(
                    ((TextView) dialog.findViewById(R.id.tv_dialog_pay_expired_title)).getText().toString())) {
                notice = dialog;
            }
        }
        return notice;
    }

    @Test
    public void noticesOpenTheirDialogs() {
        CrimAppPref.setValue(app, CrimAppPref.KEY_CUSTOMER_NAME, "김영업");
        server.notice("sales01", "시스템 점검", "오늘 밤 점검이 있습니다.");
        Gcm.deliver(server);
        Dialog notice = tapNotice("시스템 점검");
        assertEquals("오늘 밤 점검이 있습니다.", ((TextView) notice.findViewById(R.id.tv_dialog_pay_expired_content)).getText().toString());

        server.expiryNotice("sales01", "20261225", "이용료 결제 안내");
        Gcm.deliver(server);
        // The shown title is the pushed title behind a fixed prefix; the content starts with the
        // customer name stored above and shows the expiry as month and day.
        String content = ((TextView) tapNotice("CRiM 이용료 결제 안내").findViewById(R.id.tv_dialog_pay_expired_content)).getText().toString();
        assertTrue(content, content.startsWith("김영업 고객님") && content.contains("12월 25일"));
    }

    @Test
    public void keepsTheRegistrationIdTheLauncherAskedFor() {
        assertEquals(Gcm.registrationId(), CrimAppPref.getStringValue(app, CrimAppPref.KEY_GCM_REG_ID, ""));
        // With an id already stored, creating the launcher again starts no registration service.
        Robolectric.buildActivity(MainActivity.class).create();
        assertNull(shadowOf(app).peekNextStartedService());
    }
}
