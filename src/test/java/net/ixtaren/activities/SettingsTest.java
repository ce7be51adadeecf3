package net.ixtaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;

import net.ixtaren.SignedIn;
import net.ixtaren.R;
import net.ixtaren.utils.CrimAppPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.phone.Phone;

/** The settings screen: contact sync, sales-rep login, the send test, logout and version. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends SignedIn {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static JsonObject customer(List<JsonObject> customers, String name) {
        for (JsonObject c : customers) {
            if (c.get("name").getAsString().equals(name)) {
                return c;
            }
        }
        // Null when no customer has that name; the calls chained onto the result then throw,
        // failing the test.
        return null;
    }

    @Test
    public void syncsPickedContactsAndShowsTheDuplicates() {
        // Two contacts join this group; the third is left without one.
        long vip = Phone.contacts.addGroup("VIP");
        Phone.contacts.addContact("홍길동", "010-1111-2222", vip);
        Phone.contacts.addContact("박새로이", "010-7777-8888", vip);
        Phone.contacts.addContact("김철수", "010-8888-9999");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.button_setting_contact_sync).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();

        ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class, open).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.lv_contacts_list);
        // The adapter is set after the screen opens, so the wait covers both its arrival and all
        // three contacts.
        assertTrue(Phone.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        shadowOf(list).populateItems();
        for (int i = 0; i < 3; i++) {
            // Tapping each row body picks all three contacts.
            list.getChildAt(i).findViewById(R.id.rl_contact_body_layout).performClick();
        }
        // Adding asks for confirmation; the alert's OK button starts the sync.
        contacts.findViewById(R.id.contact_add_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(Phone.await(() -> ShadowDialog.getLatestDialog() instanceof ContactListDialog));
        ListView duplicates = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_contact_dialog);
        // One of the three picked contacts comes back as a duplicate.
        assertEquals(1, duplicates.getAdapter().getCount());
        List<JsonObject> customers = server.customers("sales01");
        // A contact's phone group is carried over to the server customer; a contact with no group
        // gets an empty array.
        assertEquals("VIP", customer(customers, "박새로이").getAsJsonArray("groups").get(0).getAsJsonObject()
                .get("groupName").getAsString());
        assertEquals(0, customer(customers, "김철수").getAsJsonArray("groups").size());

        ((CheckBox) settings.findViewById(R.id.cb_setting_contact_auto_sync)).setChecked(true);
        // A fresh settings screen reads the auto-sync box back, so checking it must be stored
        // right away.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_setting_contact_auto_sync)).isChecked());
    }

    private void salesLogin(SettingActivity settings, String id, String password) {
        ((EditText) settings.findViewById(R.id.et_setting_sales_signin_id)).setText(id);
        ((EditText) settings.findViewById(R.id.et_setting_sales_signin_pass)).setText(password);
        settings.findViewById(R.id.button_setting_sales_signin).performClick();
    }

    @Test
    public void aSalesRepLoginShowsTheCode() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A wrong password shows the toast and keeps the code area hidden.
        salesLogin(settings, "rep01", "wrong");
        assertTrue(Phone.await(() -> "영업 담당자 아이디 또는 비밀번호가 일치하지 않습니다.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, settings.findViewById(R.id.ll_setting_sale_code).getVisibility());

        salesLogin(settings, "rep01", "rep1234");
        assertTrue(Phone.await(() -> settings.findViewById(R.id.ll_setting_sale_code).getVisibility() == View.VISIBLE));
        // The stored code is spread one character per box: "AB12345" puts "A" in box 1 and "5" in
        // box 7.
        assertEquals("A", text(settings, R.id.tv_setting_sales_code_1));
        assertEquals("5", text(settings, R.id.tv_setting_sales_code_7));
        assertEquals("AB12345", CrimAppPref.getStringValue(app, CrimAppPref.KEY_SALES_CODE, ""));
    }

    @Test
    public void theSendTestSendsSmsLmsAndMmsToTheOwnNumber() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.button_setting_message_test).performClick();
        // Only one of the three test messages goes out over SMS and needs the radio's answer; the
        // other two reach the MMS centre.
        assertTrue(Phone.await(() -> Phone.answerSentSms(Activity.RESULT_OK, 1) == 1));
        assertTrue(Phone.await(() -> settings.findViewById(R.id.ll_setting_message_test_result).getVisibility() == View.VISIBLE));
        String success = settings.getString(R.string.message_send_success);
        assertEquals(success, text(settings, R.id.tv_setting_sms_result));
        assertEquals(success, text(settings, R.id.tv_setting_lms_result));
        assertEquals(success, text(settings, R.id.tv_setting_mms_result));
        assertEquals(2, Phone.mmsc.received().size());
        // Each of the three test sends is posted as an activity, all marked "US".
        assertTrue(Phone.await(() -> server.activities().size() == 3));
        for (JsonObject a : server.activities()) {
            assertEquals("US", a.get("messageSentType").getAsString());
        }
        // A successful MMS in the test is remembered in preferences.
        assertTrue(CrimAppPref.getBooleanValue(app, CrimAppPref.KEY_MMS_SENT_RESULT, false));
    }

    @Test
    public void logoutKeepsOnlyTheSavedIdAndShowsTheVersion() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("1.0", text(settings, R.id.tv_setting_version_info_name));
        settings.findViewById(R.id.button_setting_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted logout work, so preferences are cleared before they are read.
        ShadowLooper.idleMainLooper();
        // Logout clears the token but keeps the user id.
        assertEquals("", CrimAppPref.getStringValue(app, CrimAppPref.KEY_ACCESS_TOKEN, ""));
        assertEquals("sales01", CrimAppPref.getStringValue(app, CrimAppPref.KEY_USER_ID, ""));
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
