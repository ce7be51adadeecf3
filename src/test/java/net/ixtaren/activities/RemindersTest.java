package net.ixtaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.List;

import net.ixtaren.SignedIn;
import net.ixtaren.R;
import net.ixtaren.pageindicator.TitlePageIndicator;
import net.ixtaren.utils.CrimAppPref;
import net.ixtaren.utils.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.phone.Phone;

/** Home, the daily reminder popup, reminders by day and category, and the reminder alarm time. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest extends SignedIn {

    /** Ticks the rows of a list whose check box has this id, for the customers named. */
    private static void check(ListView list, int checkBox, int name, String... customers) {
        // Lays out the rows so getChildAt can reach them; without it the list has no children and
        // nothing gets ticked.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            String shown = ((TextView) list.getChildAt(i).findViewById(name)).getText().toString();
            // Each row is matched against every name given, so a name that matches no row is
            // passed over without error.
            for (String customer : customers) {
                if (customer.equals(shown)) {
                    list.getChildAt(i).findViewById(checkBox).performClick();
                }
            }
        }
    }

    private List<JsonObject> postedActivities(int count) {
        // Waits until at least count posts have arrived, then returns them all, so callers can
        // still assert the exact size.
        Phone.await(() -> server.activities().size() >= count);
        return server.activities();
    }

    @Test
    public void homeShowsTodaysRemindersAndThePopupSendsThem() {
        CrimMainActivity home = Robolectric.buildActivity(CrimMainActivity.class).setup().get();
        // The popup opens after setup has returned, so it is awaited rather than read at once.
        assertTrue(Phone.await(() -> ShadowDialog.getLatestDialog() instanceof CustomerAlarmDialog));
        assertEquals("3", ((TextView) home.findViewById(R.id.tv_main_alarm_count)).getText().toString());

        Dialog popup = ShadowDialog.getLatestDialog();
        check((ListView) popup.findViewById(R.id.lv_alarm_dialog_list), R.id.cb_dialog_alarm_list,
                R.id.tv_dialog_alarm_list_name, "홍길동", "이순신");
        popup.findViewById(R.id.button_alarm_dialog_message_send).performClick();
        // The send does not finish until the radio's result is answered; the one SMS among the two
        // messages is answered as sent.
        assertTrue(Phone.await(() -> Phone.answerSentSms(Activity.RESULT_OK, 1) == 1));

        List<JsonObject> posted = postedActivities(2);
        assertEquals(2, posted.size());
        // One picked customer gets an SMS and the other an MMS with its image, so the MMS centre
        // receives exactly one.
        assertEquals(1, Phone.mmsc.received().size());
        for (JsonObject a : posted) {
            assertEquals("MS", a.get("activityType").getAsString());
            assertEquals("AL", a.get("messageSentType").getAsString());
            if (a.get("msgType").getAsString().equals("MMS")) {
                assertEquals("img1", a.get("msgFileUrl1").getAsString());
                assertEquals("이순신님, 자동차보험 만기일입니다.", a.get("msgText").getAsString());
            } else {
                assertEquals("홍길동님 생일 축하드립니다.", a.get("msgText").getAsString());
            }
        }

        home.findViewById(R.id.rl_main_setting_button).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The first back press leaves home open; only the second one finishes it.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void sendsNothingForAFailedSendOrACustomerWithoutANumber() {
        Robolectric.buildActivity(CrimMainActivity.class).setup();
        assertTrue(Phone.await(() -> ShadowDialog.getLatestDialog() instanceof CustomerAlarmDialog));
        Dialog popup = ShadowDialog.getLatestDialog();
        check((ListView) popup.findViewById(R.id.lv_alarm_dialog_list), R.id.cb_dialog_alarm_list,
                R.id.tv_dialog_alarm_list_name, "홍길동", "을지문덕");
        popup.findViewById(R.id.button_alarm_dialog_message_send).performClick();
        // The dialog shown right after the send tap is taken to be the progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(Phone.await(() -> Phone.answerSentSms(SmsManager.RESULT_ERROR_NO_SERVICE, 1) == 1));

        // Both count as done, so the progress closes.
        assertTrue(Phone.await(() -> !progress.isShowing()));
        // This wait is expected to run out; it gives a late post time to arrive before the list is
        // checked to be empty.
        Phone.await(() -> !server.activities().isEmpty());
        assertTrue(server.activities().isEmpty());
    }

    /** The page on show: the pager's page whose list is set up. */
    private static View page(Activity screen) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.customer_alarm_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Neighbouring pages also sit in the pager, so the page on show is told apart by its
            // list having an adapter.
            if (((ListView) page.findViewById(R.id.lv_alarm_all_list)).getAdapter() != null) {
                return page;
            }
        }
        throw new AssertionError("No page on show");
    }

    private static ListView list(Activity screen) {
        return (ListView) page(screen).findViewById(R.id.lv_alarm_all_list);
    }

    private ActivityController<CustomerAlarmActivity> reminders() {
        ActivityController<CustomerAlarmActivity> controller = Robolectric.buildActivity(CustomerAlarmActivity.class).setup();
        // The category spinner fills later; the tests pick categories by index 1 and 3, so they
        // wait for all four entries.
        Phone.await(() -> ((Spinner) page(controller.get()).findViewById(R.id.spinner_alarm_fragment)).getCount() == 4);
        return controller;
    }

    @Test
    public void remindersByDayAndCategory() {
        ActivityController<CustomerAlarmActivity> controller = reminders();
        CustomerAlarmActivity screen = controller.get();
        // With the first category, today's list holds three reminders; category 1 narrows it to
        // one.
        assertTrue(Phone.await(() -> list(screen).getAdapter().getCount() == 3));

        Spinner categories = (Spinner) page(screen).findViewById(R.id.spinner_alarm_fragment);
        categories.setSelection(1);
        assertTrue(Phone.await(() -> list(screen).getAdapter().getCount() == 1));
        assertEquals("이순신", ((net.ixtaren.model.AlarmModel) list(screen).getAdapter().getItem(0)).mCustomerName);

        // A category with no reminder today shows the empty view, and send does nothing.
        categories.setSelection(3);
        assertTrue(Phone.await(() -> page(screen).findViewById(R.id.rl_customer_alarm_empty).getVisibility() == View.VISIBLE));
        page(screen).findViewById(R.id.button_alarm_message_send).performClick();

        // Paging to tomorrow re-centres the pager on the next day.
        ViewPager pager = (ViewPager) screen.findViewById(R.id.customer_alarm_pager);
        TitlePageIndicator indicator = (TitlePageIndicator) screen.findViewById(R.id.indicator);
        pager.setCurrentItem(2);
        // Reports the scroll as settled, which is when the pager re-centres on the middle item.
        indicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(Phone.await(() -> list(screen).getAdapter().getCount() == 1
                && "이순신".equals(((net.ixtaren.model.AlarmModel) list(screen).getAdapter().getItem(0)).mCustomerName)));

        // Turning the phone keeps the day on show.
        Configuration landscape = new Configuration(screen.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // The configuration change may recreate the activity, so the list is read from
        // controller.get() and not from the old screen.
        assertTrue(Phone.await(() -> list(controller.get()).getAdapter().getCount() == 1
                && "이순신".equals(((net.ixtaren.model.AlarmModel) list(controller.get()).getAdapter().getItem(0)).mCustomerName)));

        check(list(screen), R.id.cb_alarm_select, R.id.tv_alarm_birthday_name, "이순신");
        page(screen).findViewById(R.id.button_alarm_message_send).performClick();
        assertTrue(Phone.await(() -> Phone.answerSentSms(Activity.RESULT_OK, 1) == 1));
        List<JsonObject> posted = postedActivities(1);
        assertEquals("이순신님 결혼기념일을 축하드립니다.", posted.get(0).get("msgText").getAsString());
    }

    @Test
    public void anniversaryDaysCountAcrossTheYearsEnd() {
        Calendar now = Calendar.getInstance();
        // Days from today to the year's last day: on Dec 30 of a 365-day year, 365 - 364 = 1.
        int toNewYearsEve = now.getActualMaximum(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR);
        // Seen from Dec 31, Jan 1 is tomorrow, and Dec 31 of a leap year is that same day.
        assertEquals("D-1", TimeUtil.convertAnniversaryToDday(toNewYearsEve, "2000-01-01"));
        assertEquals("Today", TimeUtil.convertAnniversaryToDday(toNewYearsEve, "2000-12-31"));
    }

    private void setAlarmTime(SettingActivity settings, int hour, int minute) {
        // Clicking the alarm box opens the time picker, taken here as the latest dialog.
        settings.findViewById(R.id.cb_alarm_setting).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the OK button posted, so the alarm is scheduled and the views updated
        // before anything is checked.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theReminderAlarmOpensThePopup() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        setAlarmTime(settings, 9, 30);
        assertTrue(settings.findViewById(R.id.cb_alarm_setting).isSelected());
        assertEquals("오전 9:30", ((TextView) settings.findViewById(R.id.tv_alarm_setting_time)).getText().toString());

        // A second click turns the alarm off and leaves no alarm scheduled; setting it again
        // leaves exactly one for peekNextScheduledAlarm.
        settings.findViewById(R.id.cb_alarm_setting).performClick();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        setAlarmTime(settings, 9, 30);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The reminder alarm repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), fired.getComponent().getClassName());

        // The popup already came today; the alarm brings it again.
        CrimAppPref.setValue(RuntimeEnvironment.getApplication(), "login_day",
                net.ixtaren.utils.TimeUtil.getDateTitleString(RuntimeEnvironment.getApplication(), 0));
        // Starts the launcher with the intent the alarm would fire, then follows it to home.
        Activity launcher = Robolectric.buildActivity(MainActivity.class, fired).setup().get();
        Intent home = shadowOf(launcher).getNextStartedActivity();
        Robolectric.buildActivity(CrimMainActivity.class, home).setup();
        assertTrue(Phone.await(() -> ShadowDialog.getLatestDialog() instanceof CustomerAlarmDialog));
    }
}
