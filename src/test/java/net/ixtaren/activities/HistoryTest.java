package net.ixtaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import net.ixtaren.Host;
import net.ixtaren.SignedIn;
import net.ixtaren.R;
import net.ixtaren.model.CrimActivity;
import net.ixtaren.model.CrimGroupRecipient;
import net.ixtaren.model.CrimHistoryDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.phone.Phone;

/** Customer history: the list, one customer's detail with paging, group sends, memos. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends SignedIn {

    private void post(String actType, String number, String name, String text, long date, int sendId) throws Exception {
        Host.postActivity(server, actType, number, name, text, date, sendId);
    }

    @Test
    public void listsTheLatestActivityOfEachCustomerAndOpensIt() throws Exception {
        // Two customers, and 홍길동's memo at 3000 is the newest activity. So the list has 2 rows
        // with him first.
        post("MS", "01011112222", "홍길동", "첫 문자", 1000, 0);
        post("MS", "01033334444", "이순신", "안녕하세요", 2000, 0);
        post("MM", "01011112222", "홍길동", "월요일 통화", 3000, 0);
        CustomerHistoryListActivity screen = Robolectric.buildActivity(CustomerHistoryListActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_customer_history_list);
        assertTrue(Phone.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        CrimActivity newest = (CrimActivity) list.getAdapter().getItem(0);
        assertEquals("홍길동", newest.mName);

        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(CustomerHistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("01011112222", detail.getStringExtra("phoneNumber"));

        CustomerHistoryDetailActivity person = Robolectric.buildActivity(CustomerHistoryDetailActivity.class, detail).setup().get();
        ListView rows = (ListView) person.findViewById(R.id.lv_customer_history_detail);
        assertTrue(Phone.await(() -> rows.getAdapter().getCount() == 2));
        // The detail runs oldest first, so the memo comes after the message.
        assertEquals("월요일 통화", ((CrimHistoryDetail) rows.getAdapter().getItem(1)).mMemoText);
        person.findViewById(R.id.button_history_detail_send_call).performClick();
        assertEquals("tel:01011112222", shadowOf(person).getNextStartedActivity().getDataString());
    }

    @Test
    public void pagesOlderActivitiesOnScrollingUp() throws Exception {
        // 25 messages dated 1000 to 25000 ms.
        for (int i = 1; i <= 25; i++) {
            post("MS", "01011112222", "홍길동", "문자 " + i, i * 1000L, 0);
        }
        Intent intent = new Intent().putExtra("personName", "홍길동").putExtra("actType", "MS")
                .putExtra("phoneNumber", "01011112222")
                .putExtra("personId", String.valueOf(server.customers("sales01").get(0).get("customerKey").getAsInt()));
        CustomerHistoryDetailActivity person = Robolectric.buildActivity(CustomerHistoryDetailActivity.class, intent).setup().get();
        ListView rows = (ListView) person.findViewById(R.id.lv_customer_history_detail);
        // The first page is the newest 20, with the newest, 문자 25, at the bottom.
        assertTrue(Phone.await(() -> rows.getAdapter().getCount() == 20));
        assertEquals("문자 25", ((CrimHistoryDetail) rows.getAdapter().getItem(19)).mMsgText);

        // Being at the top (first visible 0 of 20) and then going idle is what asks for the older
        // page.
        person.onScroll(rows, 0, 5, 20);
        person.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(Phone.await(() -> rows.getAdapter().getCount() == 25));
        assertEquals("문자 1", ((CrimHistoryDetail) rows.getAdapter().getItem(0)).mMsgText);
    }

    @Test
    public void aGroupSendShowsEachMessageAndItsRecipientsOnce() throws Exception {
        // 21 sends to two recipients each, tied together by sendId 77, which is also the group's
        // personId.
        for (int i = 1; i <= 21; i++) {
            post("MG", "01011112222", "홍길동", "단체 문자 " + i, i * 1000L, 77);
            post("MG", "01033334444", "이순신", "단체 문자 " + i, i * 1000L, 77);
        }
        Intent intent = new Intent().putExtra("personName", "홍길동 외 1명").putExtra("personId", "77")
                .putExtra("actType", "MG");
        CustomerHistoryDetailActivity group = Robolectric.buildActivity(CustomerHistoryDetailActivity.class, intent).setup().get();
        ListView rows = (ListView) group.findViewById(R.id.lv_customer_history_detail);
        ListView recipients = (ListView) group.findViewById(R.id.lv_customer_history_group_list);
        // Every page is 20 messages, the first as the one scrolling up asks for.
        assertTrue(Phone.await(() -> recipients.getAdapter().getCount() == 2 && rows.getAdapter().getCount() == 20));
        // The older page adds the one remaining message, making 21.
        group.onScroll(rows, 0, 5, 20);
        group.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(Phone.await(() -> rows.getAdapter().getCount() == 21));
        // A further request must not add anything: still 21 rows once its progress dialog closes.
        group.getGroupList(3, 20);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The dialog closing marks the request as done.
        assertTrue(Phone.await(() -> !progress.isShowing()));
        assertEquals(21, rows.getAdapter().getCount());
        // Each message appears once, in order, although it went to two recipients.
        for (int i = 0; i < 21; i++) {
            assertEquals("단체 문자 " + (i + 1), ((CrimHistoryDetail) rows.getAdapter().getItem(i)).mMsgText);
        }
        assertEquals(2, recipients.getAdapter().getCount());
        // The second recipient of the group is listed second.
        assertEquals("이순신", ((CrimGroupRecipient) recipients.getAdapter().getItem(1)).mName);
    }

    @Test
    public void addsAndDeletesMemos() throws Exception {
        post("MS", "01011112222", "홍길동", "첫 문자", 1000, 0);
        Intent intent = new Intent().putExtra("personName", "홍길동").putExtra("actType", "MS")
                .putExtra("phoneNumber", "01011112222")
                .putExtra("personId", String.valueOf(server.customers("sales01").get(0).get("customerKey").getAsInt()));
        CustomerHistoryDetailActivity person = Robolectric.buildActivity(CustomerHistoryDetailActivity.class, intent).setup().get();
        ListView rows = (ListView) person.findViewById(R.id.lv_customer_history_detail);
        assertTrue(Phone.await(() -> rows.getAdapter().getCount() == 1));

        person.findViewById(R.id.title_option_button).performClick();
        CustomerHistoryMemoDialog memo = (CustomerHistoryMemoDialog) ShadowDialog.getLatestDialog();
        // An empty memo is not saved, and the dialog stays open.
        memo.findViewById(R.id.button_history_memo_add).performClick();
        assertTrue(memo.isShowing());
        ((EditText) memo.findViewById(R.id.et_history_memo)).setText("다음 주 방문");
        memo.findViewById(R.id.button_history_memo_add).performClick();
        assertTrue(Phone.await(() -> rows.getAdapter().getCount() == 2));
        assertEquals("다음 주 방문", ((CrimHistoryDetail) rows.getAdapter().getItem(1)).mMemoText);
        // The server now holds the message and the memo.
        assertEquals(2, server.activities().size());

        // The list only has child views after they are populated, and getChildAt needs them.
        shadowOf(rows).populateItems();
        rows.getChildAt(1).findViewById(R.id.button_memo_message).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Phone.await(() -> rows.getAdapter().getCount() == 1));
        assertEquals(1, server.activities().size());
    }
}
