package net.ixtaren.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import net.ixtaren.SignedIn;
import net.ixtaren.R;
import net.ixtaren.receivers.CallReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.phone.Phone;

/** The incoming-call popup, from the phone-state broadcast. */
@RunWith(RobolectricTestRunner.class)
public class CallTest extends SignedIn {

    private void phoneState(String state, String number) {
        // Sends the phone-state broadcast the system sends, so CallReceiver reacts as to a real
        // call.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    private List<View> popups() {
        // The popup is a window added through WindowManager, so it shows up in the shadow's view
        // list.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        return windows.getViews();
    }

    @Test
    public void aCustomersCallShowsThePopupUntilItEnds() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "010-1111-2222");
        assertTrue(Phone.await(() -> popups().size() == 1));
        View popup = popups().get(0);
        assertEquals("홍길동", ((TextView) popup.findViewById(R.id.tv_name)).getText().toString());
        // Each product is on its own line, and the last one also ends with a newline.
        assertEquals("종신보험 (2019.03 가입)\n연금저축\n", ((TextView) popup.findViewById(R.id.tv_info)).getText().toString());
        assertEquals("월요일 오후 통화 선호", ((TextView) popup.findViewById(R.id.tv_memo)).getText().toString());

        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertTrue(Phone.await(() -> popups().isEmpty()));
        // Once the call ends, the receiver no longer reports running.
        assertFalse(CallReceiver.isRunning());
    }

    @Test
    public void anUnknownNumberShowsNoCustomer() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "01012345678");
        ShadowLooper.idleMainLooper();
        // The receiver runs while the phone rings even when the number belongs to no customer.
        assertTrue(CallReceiver.isRunning());
        // This wait is expected to run out; it gives a late popup time to appear before none is
        // asserted.
        Phone.await(() -> !popups().isEmpty());
        assertTrue(popups().isEmpty());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Waits for the receiver to stop, so the next test does not start with it running.
        Phone.await(() -> !CallReceiver.isRunning());
    }
}
