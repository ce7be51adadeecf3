package net.ixtaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Calendar;

import net.ixtaren.Host;
import net.ixtaren.SignedIn;
import net.ixtaren.R;
import net.ixtaren.utils.CrimAppPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.phone.Phone;
import stubs.server.CrimServer;

/** Usage statistics, computed by the server from the messages the app posted. */
@RunWith(RobolectricTestRunner.class)
public class UsageTest extends SignedIn {

    private static String text(UsedMessageActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * dayOfMonth 0 means the month's last day: day(-1, 0) in March gives the last day of February,
     * 28 or 29. The month is moved before the day is set.
     */
    private static long day(int monthsFromNow, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, monthsFromNow);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth == 0 ? c.getActualMaximum(Calendar.DAY_OF_MONTH) : dayOfMonth);
        // Noon keeps the time well away from midnight, so a shift of an hour either way cannot
        // move it to another day.
        c.set(Calendar.HOUR_OF_DAY, 12);
        return c.getTimeInMillis();
    }

    private void send(int count, long date) throws Exception {
        for (int i = 0; i < count; i++) {
            Host.postActivity(server, "MS", "01011112222", "홍길동", "문자", date, 0);
        }
    }

    @Test
    public void showsTodaysUseAndTheLastFiveDays() throws Exception {
        send(3, System.currentTimeMillis());
        // A memo ("MM") is not a message, so the used count stays at 3.
        Host.postActivity(server, "MM", "01011112222", "홍길동", "메모", System.currentTimeMillis(), 0);
        UsedMessageActivity screen = Robolectric.buildActivity(UsedMessageActivity.class).setup().get();
        assertTrue(Phone.await(() -> text(screen, R.id.tv_used_message_used).equals("3")));
        // Remaining is the daily limit less today's use: 500 - 3 = 497.
        assertEquals("497", text(screen, R.id.tv_used_message_remain));
        assertEquals("3", text(screen, R.id.tv_daily_used_count_one));
        assertEquals(3, CrimAppPref.getIntValue(RuntimeEnvironment.getApplication(), "today_message_count", 0));
    }

    @Test
    public void nearAMonthsStartTheGraphTakesThePreviousMonthsLastDays() throws Exception {
        send(1, day(-1, 0));
        send(2, day(0, 1));
        send(4, day(0, 2));
        UsedMessageActivity screen = Robolectric.buildActivity(UsedMessageActivity.class).setup().get();
        Phone.await(() -> !text(screen, R.id.tv_daily_used_count_one).isEmpty());

        // As on the 2nd of the month: days 30-31 (or so) of the last month, then the 1st and 2nd.
        Field today = UsedMessageActivity.class.getDeclaredField("mToday");
        // mToday is private; forcing it to 2 makes the screen count as on the 2nd, whatever
        // today's date is.
        today.setAccessible(true);
        today.setInt(screen, 2);
        // The title option button makes the screen count again with the forced day.
        screen.findViewById(R.id.title_option_button).performClick();
        // Bars run newest first: 4 on the 2nd, 2 on the 1st, 1 on the last month's last day.
        assertTrue(Phone.await(() -> text(screen, R.id.tv_daily_used_count_one).equals("4")));
        assertEquals("2", text(screen, R.id.tv_daily_used_count_two));
        assertEquals("1", text(screen, R.id.tv_daily_used_count_three));
    }

    @Test
    public void aDayOverTheLimitIsCounted() throws Exception {
        // One past the limit: 500 + 1 = 501 sends today.
        send(CrimServer.DAILY_LIMIT + 1, System.currentTimeMillis());
        UsedMessageActivity screen = Robolectric.buildActivity(UsedMessageActivity.class).setup().get();
        assertTrue(Phone.await(() -> text(screen, R.id.tv_used_message_used).equals("501")));
        GridView grid = (GridView) screen.findViewById(R.id.gv_used_message_day_limit);
        shadowOf(grid).populateItems();
        int over = screen.getResources().getColor(R.color.daily_limit_over);
        int under = screen.getResources().getColor(R.color.daily_limit_under);
        // Only the cell holding the 501 is coloured over the limit; the next cell is coloured
        // under it.
        assertEquals(over, ((ColorDrawable) grid.getChildAt(0).findViewById(R.id.tv_daily_limit_count).getBackground()).getColor());
        assertEquals(under, ((ColorDrawable) grid.getChildAt(1).findViewById(R.id.tv_daily_limit_count).getBackground()).getColor());
        // A day over the limit also turns today's bar the monthly over-limit colour.
        assertEquals(screen.getResources().getColor(R.color.monthly_limit_over),
                ((ColorDrawable) screen.findViewById(R.id.iv_daily_used_graph_one).getBackground()).getColor());
    }
}
