package ib.soda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.SmsManager;

import ib.soda.base.SodaMessageObserverService;
import ib.soda.model.SodaAttachment;
import ib.soda.model.SodaCallback;
import ib.soda.model.SodaException;
import ib.soda.model.SodaMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.sylelin.lab.soda.core.PrefsStore;
import net.sylelin.lab.soda.outbox.OutboxProvider;
import net.sylelin.lab.soda.sms.SmsSendThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.phone.Phone;

/** The library's jobs through Soda, as the app calls them: initialise, send SMS, read the store, outbox. */
@RunWith(RobolectricTestRunner.class)
public class SodaTest {
    private Application app;
    /**
     * Each callback adds one entry to both lists, so errors.get(i) and results.get(i) belong to
     * the same call.
     */
    private final List<SodaMessage[]> results = new ArrayList<>();
    private final List<SodaException> errors = new ArrayList<>();
    private final SodaCallback callback = new SodaCallback() {
        @Override public void onComplete(SodaException e, SodaMessage[] messages) {
            errors.add(e);
            results.add(messages);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The phone comes first and the reset after it, so every test initialises Soda afresh on
        // that phone.
        Phone.setUp("01099990000");
        SodaReset.reset();
    }

    private Uri addSms(String box, String address, String body, long date) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", date);
        return app.getContentResolver().insert(Uri.parse("content://sms/" + box), v);
    }

    @Test
    public void initializeSeedsMarkersAndStartsTheObserver() throws Exception {
        addSms("sent", "01011112222", "one", 1000);
        addSms("sent", "01011112222", "two", 2000);

        Soda.initialize(app, true);
        Soda.setMaxSmsLength(140);
        Soda.setObserverPollingDuration(app, 600000L);

        // The marker is the last row id of the sent box, 2, and not the latest date, 2000.
        assertEquals(2, PrefsStore.getTimestampForUri(app, Uri.parse("content://sms/sent")));
        // Initialising with true started the observer service.
        assertEquals(SodaMessageObserverService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(PrefsStore.getUseContentObserver(app));
        assertEquals(600000L, PrefsStore.getObserverPollingDuration(app));
    }

    @Test
    public void sendSmsGivesOneCallbackWithEachRecipientsResult() throws Exception {
        Soda.initialize(app, true);
        // A number in international form is named after the contact that holds it in local form.
        Phone.contacts.addContact("김고객", "010-8282-1234");
        Soda.setDisplayNameViewMode(true);
        // The second number is the contact's local number in international form. The display name
        // should still come from the contact.
        Soda.send(new String[] { "01011112222", "+821082821234" }, "hello", null, callback);

        // Once both are handed to SmsManager, the radio sends the first and then goes off.
        assertTrue(Phone.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof SmsSendThread)));
        // Each call answers one pending SMS and returns how many it answered.
        assertEquals(1, Phone.answerSentSms(Activity.RESULT_OK, 1));
        assertEquals(1, Phone.answerSentSms(SmsManager.RESULT_ERROR_RADIO_OFF, 1));

        // Both recipients, the failed one included, arrive in a single callback.
        assertEquals(1, results.size());
        SodaMessage[] messages = results.get(0);
        assertEquals(2, messages.length);
        int success = 0;
        List<String> names = new ArrayList<>();
        for (SodaMessage m : messages) {
            assertEquals("hello", m.mMessageBody);
            if ("SUCCESS".equals(m.mState)) success++;
            names.add(m.mRecipients[0].mDisplayName);
        }
        assertEquals(1, success);
        assertTrue(names.contains("김고객"));
    }

    private void setNetwork(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(type, info);
    }

    /**
     * Returns 0 when the send is accepted. Otherwise it returns the SodaException's code.
     */
    private int sendError(String[] to, String text, SodaAttachment[] attachments) {
        try {
            Soda.send(to, text, attachments, callback);
            return 0;
        } catch (SodaException e) {
            return e.getCode();
        }
    }

    @Test
    public void smsOrMmsByLengthAndAttachmentsWithItsRefusals() throws Exception {
        Soda.initialize(app, true);
        // With a limit of 10, "longer than ten" (15 characters) goes as MMS and "short" (5) goes
        // as SMS.
        Soda.setMaxSmsLength(10);
        String[] to = { "01011112222" };
        File jpeg = new File(app.getCacheDir(), "a.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
        }
        SodaAttachment[] image = { new SodaAttachment(SodaAttachment.MIME_TYPE_IMAGE_JPEG, Uri.fromFile(jpeg)) };

        // Long text and attachments take the MMS route, which refuses Wi-Fi and a phone without data.
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        assertEquals(4009, sendError(to, "longer than ten", null));
        assertEquals(4009, sendError(to, "short", image));
        // Wi-Fi has to go off first. While it is connected the refusal is 4009, whatever the
        // mobile network does.
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        setNetwork(ConnectivityManager.TYPE_MOBILE, false);
        assertEquals(4010, sendError(to, "longer than ten", null));

        // Short text is an SMS, whatever the network; empty content and invalid numbers are refused.
        assertEquals(0, sendError(to, "short", null));
        assertEquals(4002, sendError(to, "", null));
        // "abc" is not a number, so the send is refused before anything is sent.
        assertEquals(4014, sendError(new String[] { "abc" }, "short", null));

        // An SMS goes to at most the configured number of recipients.
        Soda.setMaxRecipient(2);
        // Three recipients against a limit of 2.
        assertEquals(4007, sendError(new String[] { "01011112222", "01033334444", "01055556666" }, "short", null));
    }

    @Test
    public void readsTheMessageStore() throws Exception {
        // Calendar.set keeps the current time of day. Only the dates order these rows.
        Calendar march = Calendar.getInstance();
        march.set(2026, Calendar.MARCH, 15);
        Calendar april = Calendar.getInstance();
        april.set(2026, Calendar.APRIL, 2);
        addSms("sent", "01011112222", "in march", march.getTimeInMillis());
        // The inbox row takes id 2. Ids run across boxes, so the second sent row is 3.
        addSms("inbox", "01033334444", "a reply", march.getTimeInMillis() + 1000);
        addSms("sent", "01011112222", "in april", april.getTimeInMillis());
        Soda.initialize(app, true);

        Uri sentUri = Soda.getDaoInstance().getSmsSentUri();
        assertEquals(3, Soda.getDaoInstance().getLastMessageId(sentUri));
        SodaMessage first = Soda.getDaoInstance().getMessage(sentUri, 1);
        assertEquals("in march", first.mMessageBody);
        assertEquals("01011112222", first.mRecipients[0].mNumber);
        // Only rows of the sent box with an id above 1 are new: row 3, one message.
        assertEquals(1, Soda.getDaoInstance().getNewMessageList(sentUri, 1).size());
        assertEquals(1, Soda.getDaoInstance().getNewMessageCount(sentUri, 1));

        List<SodaMessage> sent = Soda.getSmsSentList();
        assertEquals(2, sent.size());
        // The list is newest first.
        assertEquals("in april", sent.get(0).mMessageBody);
        // The month here counts from 1, where Calendar.MARCH above counts from 0.
        List<SodaMessage> marchSent = Soda.getMonthlySmsSentList(2026, 3);
        assertEquals(1, marchSent.size());
        assertEquals("in march", marchSent.get(0).mMessageBody);
        assertEquals(0, Soda.getMmsSentList().size());
    }

    @Test
    public void outboxKeepsRowsAndTellsTheirType() {
        // Registers the provider under this authority so the resolver reaches
        // OutboxProvider.CONTENT_URI.
        Robolectric.setupContentProvider(OutboxProvider.class, "ib.soda.provider.Outbox");
        ContentValues v = new ContentValues();
        v.put("recipient", "01011112222");
        v.put("message", "hi");
        v.put("type", "mms");
        Uri row = app.getContentResolver().insert(OutboxProvider.CONTENT_URI, v);

        // A row uri gets the item type, not the directory type.
        assertEquals("vnd.android.cursor.item/vnd.soda.outbox.messages", app.getContentResolver().getType(row));
        try (Cursor c = app.getContentResolver().query(OutboxProvider.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("01011112222", c.getString(c.getColumnIndexOrThrow("recipient")));
        }
    }
}
