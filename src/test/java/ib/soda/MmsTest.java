package ib.soda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.SendReq;

import ib.soda.model.SodaAttachment;
import ib.soda.model.SodaCallback;
import ib.soda.model.SodaException;
import ib.soda.model.SodaMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sylelin.lab.soda.outbox.OutboxProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import stubs.phone.Phone;

/** Sending MMS to the MMS centre, receiving SMS and MMS, and watching the sent and received boxes. */
@RunWith(RobolectricTestRunner.class)
public class MmsTest {
    private Application app;
    private final List<SodaMessage[]> results = new CopyOnWriteArrayList<>();
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Phone.setUp("01099990000");
        SodaReset.reset();
        Soda.initialize(app, true);
        IntentFilter filter = new IntentFilter(SodaIntent.ACTION_MESSAGE_RECEIVED);
        filter.addAction(SodaIntent.ACTION_MESSAGE_SENT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    private final SodaCallback callback = new SodaCallback() {
        @Override public void onComplete(SodaException e, SodaMessage[] messages) {
            results.add(messages);
        }
    };

    private SodaAttachment[] jpeg() throws Exception {
        File file = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 });
        }
        return new SodaAttachment[] { new SodaAttachment(SodaAttachment.MIME_TYPE_IMAGE_JPEG, Uri.fromFile(file)) };
    }

    @Test
    public void sendsAnMmsToTheCentreAndKeepsAnOutboxRowPerRecipient() throws Exception {
        Robolectric.setupContentProvider(OutboxProvider.class, "ib.soda.provider.Outbox");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("outbox_enabled", true).commit();

        Soda.send(new String[] { "01011112222", "01033334444" }, "안녕하세요", "사진 보냅니다", jpeg(), callback);

        assertTrue(Phone.await(() -> !results.isEmpty()));
        assertEquals("SUCCESS", results.get(0)[0].mState);
        SendReq req = Phone.mmsc.received().get(0);
        assertEquals(2, req.getTo().length);
        assertEquals("안녕하세요", req.getSubject().getString());
        PduBody body = req.getBody();
        assertEquals("application/smil", new String(body.getPart(0).getContentType()));
        assertEquals("image/jpeg", new String(body.getPart(1).getContentType()));
        assertEquals("사진 보냅니다", new String(body.getPart(2).getData(), StandardCharsets.UTF_8));
        try (Cursor c = app.getContentResolver().query(OutboxProvider.CONTENT_URI, null, null, null, null)) {
            assertEquals(2, c.getCount());
        }
    }

    @Test
    public void aStatusOtherThan128IsAFailure() throws Exception {
        Soda.send(new String[] { "0212345678" }, "landline", jpeg(), callback);

        assertTrue(Phone.await(() -> !results.isEmpty()));
        assertEquals("FAIL", results.get(0)[0].mState);
        assertTrue(Phone.mmsc.received().isEmpty());
    }

    /** An SMS-DELIVER PDU from this number, its text in UCS-2. */
    private static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);                       // no SMSC address
        pdu.write(0x04);                    // SMS-DELIVER
        pdu.write(from.length());
        pdu.write(0x81);                    // national number
        for (int i = 0; i < from.length(); i += 2) {
            int low = from.charAt(i) - '0';
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | low);
        }
        pdu.write(0);                       // protocol
        pdu.write(0x08);                    // UCS-2
        pdu.write(new byte[] { 0x62, 0x21, 0x21, 0x21, 0x21, 0x21, 0x00 }, 0, 7);
        byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(ud.length);
        pdu.write(ud, 0, ud.length);
        return pdu.toByteArray();
    }

    @Test
    public void receivesAnSms() {
        Intent sms = new Intent(SodaIntent.TELEPHONY_SMS_RECEIVED)
                .putExtra("pdus", new Object[] { deliverPdu("01011112222", "문자 왔어요") })
                .putExtra("format", "3gpp");
        app.sendBroadcast(sms);

        assertTrue(Phone.await(() -> !broadcasts.isEmpty()));
        assertEquals("sms", Soda.extractType(broadcasts.get(0)));
        SodaMessage message = Soda.extractMessages(broadcasts.get(0)).get(0);
        assertEquals("문자 왔어요", message.mMessageBody);
        assertEquals("01011112222", message.mSender.mNumber);
    }

    /** A received MMS as the phone stores it once downloaded: the row, its addresses, its text part. */
    private void storeReceivedMms(String from, String text) {
        ContentValues pdu = new ContentValues();
        pdu.put("m_type", 132);
        pdu.put("ct_t", "application/vnd.wap.multipart.related");
        pdu.put("date", System.currentTimeMillis() / 1000);
        Uri row = app.getContentResolver().insert(Uri.parse("content://mms/inbox"), pdu);
        ContentValues addr = new ContentValues();
        addr.put("address", from);
        addr.put("type", 0x89);
        app.getContentResolver().insert(Uri.withAppendedPath(row, "addr"), addr);
        addr.put("address", "01099990000");
        addr.put("type", 0x97);
        app.getContentResolver().insert(Uri.withAppendedPath(row, "addr"), addr);
        ContentValues part = new ContentValues();
        part.put("ct", "text/plain");
        part.put("text", text);
        app.getContentResolver().insert(Uri.withAppendedPath(row, "part"), part);
    }

    /** The push that tells of a new MMS. Robolectric matches manifest receivers by action alone, so it goes untyped. */
    private void wapPush() {
        app.sendBroadcast(new Intent(SodaIntent.WAP_PUSH_RECEIVED));
    }

    private void fireMmsPendingAlarm() {
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(alarm);
        shadowOf(alarms).fireAlarm(alarm);
        Phone.await(() -> shadowOf(alarms).peekNextScheduledAlarm() != null || !broadcasts.isEmpty());
    }

    @Test
    public void receivesAnMmsStoredAfterItsPushByRetrying() {
        wapPush();
        assertTrue(Phone.await(() -> shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm() != null));
        assertTrue(broadcasts.isEmpty());

        storeReceivedMms("01011112222", "멀티메시지");
        fireMmsPendingAlarm();

        assertTrue(Phone.await(() -> !broadcasts.isEmpty()));
        assertEquals("mms", Soda.extractType(broadcasts.get(0)));
        SodaMessage message = Soda.extractMessages(broadcasts.get(0)).get(0);
        assertTrue(message.isReceived());
        assertEquals("01011112222", message.mSender.mNumber);
        assertEquals("멀티메시지", message.mMessageBody);
    }

    @Test
    public void aConversationListsAShortTextMmsAsMms() {
        storeReceivedMms("01011112222", "짧은 글");
        ContentValues thread = new ContentValues();
        thread.put("thread_id", 7);
        app.getContentResolver().update(Uri.parse("content://mms"), thread, null, null);

        List<SodaMessage> conversation = Soda.getDaoInstance().getMessageListByThreadId(7);
        assertEquals(1, conversation.size());
        assertTrue(conversation.get(0).isMms());
        assertEquals("짧은 글", conversation.get(0).mMessageBody);
    }

    @Test
    public void theRetryGivesUpAfterItsLastDelay() {
        wapPush();
        assertTrue(Phone.await(() -> shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm() != null));
        for (int retry = 1; retry < 12; retry++) {
            fireMmsPendingAlarm();
        }
        assertTrue(broadcasts.isEmpty());
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(
                shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());

        assertTrue(Phone.await(() -> !broadcasts.isEmpty()));
        SodaException e = broadcasts.get(0).getParcelableExtra(SodaIntent.EXTRA_MESSAGE_EXCEPTION_INFO);
        assertEquals(4018, e.getCode());
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    @Test
    public void observersReportEachNewRowOnce() {
        Phone.runStartedServices();
        ContentValues sms = new ContentValues();
        sms.put("address", "01011112222");
        sms.put("body", "보낸 문자");
        app.getContentResolver().insert(Uri.parse("content://sms/sent"), sms);
        assertTrue(Phone.await(() -> broadcasts.size() == 1));
        assertEquals(SodaIntent.ACTION_MESSAGE_SENT, broadcasts.get(0).getAction());
        assertEquals("보낸 문자", Soda.extractMessages(broadcasts.get(0)).get(0).mMessageBody);

        storeReceivedMms("01033334444", "받은 멀티메시지");
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(Phone.await(() -> broadcasts.size() == 2));
        assertEquals(SodaIntent.ACTION_MESSAGE_RECEIVED, broadcasts.get(1).getAction());
        assertEquals("받은 멀티메시지", Soda.extractMessages(broadcasts.get(1)).get(0).mMessageBody);

        app.getContentResolver().notifyChange(Uri.parse("content://sms/sent"), null);
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        Phone.await(() -> broadcasts.size() > 2);
        assertEquals(2, broadcasts.size());
    }
}
