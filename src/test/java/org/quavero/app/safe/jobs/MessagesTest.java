/*
 * Drives secure messages from the drawer against StandInBackend, whose lab orders and completions
 * create the conversations. openMessages logs in on first use and keeps the main screen in a
 * field, so a test can reopen the list from the same main screen. openFirst opens the top row and
 * waits for its thread to load, and drag sends synthetic touch sequences for scrolling and
 * swiping. The tests cover paging at ten rows, replies, the lab report link opening a PDF screen,
 * swipe deletion with confirmation, and behaviour with no network.
 */
package org.quavero.app.safe.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavero.app.safe.AppDriver;
import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.ConversationsActivity;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.activities.MessagesActivity;
import org.quavero.app.safe.activities.PdfViewerActivity;
import org.quavero.app.safe.activities.SendMessageActivity;
import org.quavero.app.safe.backend.StandInBackend;
import org.quavero.app.safe.models.MessageContent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Secure messages from the drawer: pages, reading, replies, deleting, the lab report link. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private static final String EMAIL = "ann@example.com";
    /**
     * JUnit makes a new instance for each test, so this starts null and login happens once per
     * test.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        AppDriver.useBackend();
        StandInBackend.reset();
        StandInBackend.addMember(EMAIL, "Secret123!", "Ann", "Lee", "4155550101");
    }

    @Test
    public void pagesConversationsAndRepliesToOne() {
        // a welcome, then an order confirmed and its results ready, five times: 11 conversations
        for (int i = 0; i < 5; i++) {
            // Each order adds a confirmation conversation, and completing it adds a results
            // conversation.
            StandInBackend.placeOrderAtLab(EMAIL, 1);
            StandInBackend.completeLatestOrder(EMAIL);
        }
        MessagesActivity messages = openMessages();
        RecyclerView list = messages.findViewById(R.id.messagesRecyclerView);
        // The first page holds 10 of the 11 conversations.
        AppDriver.waitUntil("the first page", () -> list.getAdapter().getItemCount() == 10);
        // Up to five drags, stopping as soon as the list holds more than 10 rows after the next
        // page loads.
        for (int drags = 0; drags < 5 && list.getAdapter().getItemCount() == 10; drags++) {
            // The finger starts 10 pixels above the bottom and moves up half the height, scrolling
            // the list down. For a height of 800 it goes from y 790 to 390.
            drag(list, 0, -list.getHeight() / 2f, list.getHeight() - 10);
            AppDriver.waitUntil("the list to settle", () -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        }
        assertEquals(11, list.getAdapter().getItemCount());

        ConversationsActivity conversation = openFirst(list);
        RecyclerView thread = conversation.findViewById(R.id.messagesRecyclerView);
        AppDriver.click(conversation, R.id.replyBtn);
        SendMessageActivity send = AppDriver.next(SendMessageActivity.class);
        // An empty reply is refused with a toast before anything is sent.
        AppDriver.click(send, R.id.send_btn);
        assertEquals("Please enter a message!", AppDriver.toast());
        AppDriver.type(send, R.id.messageEditText, "Thanks, what comes next?");
        AppDriver.click(send, R.id.send_btn);
        // The send screen finishes once the backend accepts the reply.
        AppDriver.waitUntil("the reply to be sent", send::isFinishing);
        // Robolectric does not deliver activity results itself, so the send screen's result code
        // is handed to the conversation with the intent that started it.
        shadowOf(conversation).receiveResult(send.getIntent(), shadowOf(send).getResultCode(), null);
        // the conversation comes back from the backend with the reply in it
        AppDriver.waitUntil("the reply", () -> thread.getAdapter().getItemCount() == 2);
        // Position 1 is the reply, after the original message at position 0.
        View reply = thread.getLayoutManager().findViewByPosition(1);
        assertEquals("Ann Lee", ((TextView) reply.findViewById(R.id.sender_name)).getText().toString());
        // Message bodies are rendered in a WebView via loadDataWithBaseURL, so the reply text is
        // read from its last loaded data.
        assertEquals("Thanks, what comes next?", shadowOf((WebView) reply.findViewById(R.id.body)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void opensTheLabReportLinkedInAMessage() {
        // The results conversation is the newest, so it appears first among the three.
        StandInBackend.placeOrderAtLab(EMAIL, 1, 2);
        StandInBackend.completeLatestOrder(EMAIL);
        RecyclerView list = openMessages().findViewById(R.id.messagesRecyclerView);
        AppDriver.waitUntil("the conversations", () -> list.getAdapter().getItemCount() == 3);
        ConversationsActivity conversation = openFirst(list);
        assertEquals("Your results are ready", ((TextView) conversation.findViewById(R.id.subject)).getText().toString());

        RecyclerView thread = conversation.findViewById(R.id.messagesRecyclerView);
        WebView body = thread.getChildAt(0).findViewById(R.id.body);
        // The leading greedy match means the last href in the body is captured if there are
        // several.
        String link = shadowOf(body).getLastLoadDataWithBaseURL().data.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        // Storage permissions are granted before the tap, so the report download needs no prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a tap on the link
        shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, link);
        Activity pdf = AppDriver.next(PdfViewerActivity.class);
        // The report's bytes arrive in an extra, and a PDF starts with the ASCII bytes %PDF.
        assertEquals("%PDF", new String(pdf.getIntent().getByteArrayExtra("Temp_pdf"), 0, 4, StandardCharsets.US_ASCII));
    }

    @Test
    public void deletesASwipedConversationOnceConfirmed() {
        StandInBackend.placeOrderAtLab(EMAIL, 1);
        MessagesActivity messages = openMessages();
        RecyclerView list = messages.findViewById(R.id.messagesRecyclerView);
        // Two conversations: the welcome and the order confirmation.
        AppDriver.waitUntil("the conversations", () -> list.getAdapter().getItemCount() == 2);
        View first = list.getChildAt(0);
        // The finger starts 5 pixels inside the right edge and moves left by the width less 10, at
        // the first row's vertical middle. For a width of 1080 it goes from x 1075 to 5.
        drag(list, -list.getWidth() + 10, 0, first.getTop() + first.getHeight() / 2f);
        AppDriver.waitUntil("the confirmation", () -> AppDriver.dialog() instanceof AlertDialog && AppDriver.dialog().isShowing());
        assertTrue(AppDriver.texts(AppDriver.dialog().getWindow().getDecorView())
                .contains(messages.getString(R.string.want_to_delete_conversation)));
        ((AlertDialog) AppDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row leaves the list only after the confirmation is accepted.
        AppDriver.waitUntil("the row to go", () -> list.getAdapter().getItemCount() == 1);

        // Reopening from the same main screen reloads the list from the backend, showing the
        // deletion was kept.
        RecyclerView again = openMessages().findViewById(R.id.messagesRecyclerView);
        AppDriver.waitUntil("the conversations", () -> again.getAdapter().getItemCount() > 0);
        assertEquals(1, again.getAdapter().getItemCount());
    }

    @Test
    public void offlineAConversationStaysAndNothingWaits() {
        StandInBackend.placeOrderAtLab(EMAIL, 1);
        MessagesActivity messages = openMessages();
        RecyclerView list = messages.findViewById(R.id.messagesRecyclerView);
        AppDriver.waitUntil("the conversations", () -> list.getAdapter().getItemCount() == 2);
        ConversationsActivity conversation = openFirst(list);
        String subject = ((TextView) conversation.findViewById(R.id.subject)).getText().toString();
        ConnectivityManager cm = (ConnectivityManager) messages.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Moving to the next message needs the network, so it is refused with the no-internet
        // toast.
        AppDriver.click(conversation, R.id.msg_next);
        assertEquals(conversation.getString(R.string.err_no_internet), AppDriver.toast());
        AppDriver.click(conversation, R.id.replyBtn);
        // A reply still opens offline, carrying the current message as JSON whose subject matches
        // the one shown.
        String reply = AppDriver.next(SendMessageActivity.class).getIntent().getStringExtra("extra_message_reply_data");
        assertEquals(subject, new Gson().fromJson(reply, MessageContent.class).getSubject());

        // opened offline, the conversation does not stay behind its loading dialog
        list.getChildAt(0).findViewById(R.id.parent).performClick();
        AppDriver.next(ConversationsActivity.class);
        // The loading dialog is dismissed even though no data could be fetched.
        assertFalse(AppDriver.dialog().isShowing());
    }

    /** Logs in (once) and opens the messages from the drawer. */
    private MessagesActivity openMessages() {
        // The first call logs in; later calls reuse the main screen kept in the field.
        if (main == null) {
            main = AppDriver.logIn(EMAIL, "Secret123!");
        }
        AppDriver.click(main, R.id.menu_messages);
        return AppDriver.next(MessagesActivity.class);
    }

    private static ConversationsActivity openFirst(RecyclerView list) {
        // The row's parent view handles taps, so the click goes to it and not to the row itself.
        list.getChildAt(0).findViewById(R.id.parent).performClick();
        ConversationsActivity conversation = AppDriver.next(ConversationsActivity.class);
        RecyclerView thread = conversation.findViewById(R.id.messagesRecyclerView);
        // The thread loads asynchronously, so callers get the conversation only once it has at
        // least one message.
        AppDriver.waitUntil("the messages", () -> thread.getAdapter().getItemCount() > 0);
        return conversation;
    }

    /** A finger drags across the view from (the right edge when dragging left, else the middle; y) by dx, dy. */
    private static void drag(View view, float dx, float dy, float y) {
        // Every event shares one down time. The moves come 10 ms apart and the lift comes at 110
        // ms.
        long t = SystemClock.uptimeMillis();
        // A leftward swipe starts 5 pixels inside the right edge so it has room to travel. Other
        // drags start at the horizontal middle.
        float x = dx < 0 ? view.getWidth() - 5 : view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Move i is at i tenths of the way. With dx of minus 400 and i of 5, x has moved 200
            // pixels left.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
