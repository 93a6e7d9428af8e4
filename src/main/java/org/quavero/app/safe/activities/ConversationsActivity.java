/*
 * Shows the messages of one conversation at a time, taken from a list of conversation summaries
 * passed in as JSON, and lets the user step to the previous or next conversation, reply, ask for
 * deletion, or open a lab report PDF. Every fetch goes through getConversations, which requests
 * page mPageNo with a page size of 10 for the selected conversation. Passing a progress dialog
 * marks a fresh load that replaces the list; passing null marks a scroll-triggered append shown
 * with the inline progress bar. The fields mPageNo, shouldScroll and loadingMore are shared paging
 * state, and navigation and replies reset them before reloading. Results reach the caller through
 * setResult in onBackPressed and in the delete confirmation.
 */
package org.quavero.app.safe.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.quavero.app.safe.R;
import org.quavero.app.safe.adapters.ConversationAdapter;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.interfaces.PDFViewListener;
import org.quavero.app.safe.models.LabReportDownloadResponse;
import org.quavero.app.safe.models.MessageContent;
import org.quavero.app.safe.models.MessageData;
import org.quavero.app.safe.models.MessageListResponse;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.PermissionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConversationsActivity extends BaseActivity implements PDFViewListener {

    /**
     * Request code for the reply screen; a RESULT_OK answer for it triggers a reload from page
     * zero.
     */
    private static final int REQ_CODE_MESSAGE = 1001;
    /**
     * How close to the end the last visible position must be before the next page loads: with 10
     * items, a last visible position of 9 gives 10 <= 10, so more are requested.
     */
    private static final int VISIBLE_THRESHOLD = 1;
    private ConversationAdapter adapter;

    /**
     * Conversation summaries decoded from the launching intent; currentIndex selects which one is
     * shown.
     */
    private List<MessageData> mDataList = new ArrayList<>();
    /**
     * Messages of the shown conversation, shared with the adapter, so the list is changed in place
     * and each change is followed by notifyDataSetChanged rather than by assigning a new list.
     */
    private List<MessageContent> messageList = new ArrayList<>();
    private SimpleDateFormat mDateFormat;
    /**
     * Parses server timestamps as UTC; the parsed instant is then formatted by mDateFormat in the
     * device time zone.
     */
    private SimpleDateFormat mParseDateFormat;
    private TextView mSubjectTv;
    /**
     * Next page number to request; getConversations sends the current value and then increments
     * it, so the first call sends 0 and leaves 1.
     */
    private int mPageNo;
    private int currentIndex;
    /**
     * Set while a scroll-triggered page request is in flight, so further scroll events do not
     * start a second request.
     */
    private boolean loadingMore;
    private ContentLoadingProgressBar progressBar;
    /**
     * Becomes true on the first drag, so the onScrolled call that RecyclerView makes after layout
     * cannot trigger paging by itself.
     */
    private boolean isUserScrolled;
    /**
     * Cleared once a page comes back empty, which stops further paging until navigation or a reply
     * sets it again.
     */
    private boolean shouldScroll = true;
    /**
     * Set after a successful reply so that onBackPressed reports RESULT_OK to the caller.
     */
    private boolean isNeedToUpdateBackScreen;
    private boolean isReadNewMessage;
    /**
     * Indexes into mDataList of conversations whose summary was marked unread; each successful
     * response for such a conversation adds its index, so the same index can appear several times.
     */
    private List readMessageIndexList = new ArrayList<>();
    /**
     * These two fields hold a lab report request while the permission prompt is shown, so that
     * onRequestPermissionsResult can resume it.
     */
    private int encounterId;
    private boolean passwordProtected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_details);

        // The caller passes the full summary list as a JSON array along with the position to open;
        // a missing extra makes Gson return null, which the check below catches.
        String dataStr = getIntent().getStringExtra("extra_message_data");
        Type type = new TypeToken<List<MessageData>>() {
        }.getType();

        mDataList = new Gson().fromJson(dataStr, type);
        currentIndex = getIntent().getIntExtra("message_index", 0);
        if (mDataList == null) {
            Toast.makeText(this, "Something went wrong! Please try again!", Toast.LENGTH_SHORT)
                    .show();
            // Returns with the layout set but no views wired and no request made, so the screen
            // stays empty.
            return;
        }

        mDateFormat = new SimpleDateFormat("MM/dd/yy 'at' hh:mm a");
        mParseDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        mParseDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        initViews();

        // The first load passes a dialog, which makes getConversations clear messageList and set
        // the subject.
        getConversations(LoadingProgressDialog.show(this), mDataList.get(currentIndex)
                .getConversationID());

    }

    private void initViews() {
        findViewById(R.id.icon_left).setOnClickListener(view -> onBackClicked());
        findViewById(R.id.msg_prev).setOnClickListener(view -> onPreviousClicked());
        findViewById(R.id.msg_next).setOnClickListener(view -> onNextClicked());
        findViewById(R.id.replyBtn).setOnClickListener(view -> onReplyClicked());
        findViewById(R.id.deleteBtn).setOnClickListener(view -> onDeleteClicked());

        mSubjectTv = findViewById(R.id.subject);
        progressBar = findViewById(R.id.progressbar_messages);
        RecyclerView messagesRecyclerView = findViewById(R.id.messagesRecyclerView);

        final LinearLayoutManager manager = new LinearLayoutManager(this);
        adapter = new ConversationAdapter(this, messageList, this);
        messagesRecyclerView.setLayoutManager(manager);
        messagesRecyclerView.setHasFixedSize(true);
        messagesRecyclerView.setAdapter(adapter);

        messagesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = manager.getItemCount();
                int lastVisibleItem = manager.findLastVisibleItemPosition();

                // End of the list has been reached, load the next page.
                if (shouldScroll && isUserScrolled && !loadingMore
                        && totalItemCount <= (lastVisibleItem + VISIBLE_THRESHOLD)) {
                    loadingMore = true;
                    // When offline, the flag is reset at once so that a later scroll can try
                    // again.
                    if (!AppUtil.isConnectedToInternet(ConversationsActivity.this)) {
                        Toast.makeText(ConversationsActivity.this, getString(R.string.err_no_internet),
                                Toast.LENGTH_SHORT).show();
                        loadingMore = false;
                        return;
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        // A null dialog tells getConversations this is an append: it keeps the
                        // existing messages and hides progressBar when done.
                        getConversations(null, mDataList.get(currentIndex)
                                .getConversationID());

                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // State 1 is RecyclerView.SCROLL_STATE_DRAGGING, so only a user drag enables
                // paging.
                if (newState == 1) isUserScrolled = true;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

    }

    /**
     * Deletion is not performed here; on confirmation the activity finishes with RESULT_OK and
     * hands the current index back in the result.
     */
    private void onDeleteClicked() {
        try {
            AlertDialog dialog = new AlertDialog.Builder(ConversationsActivity.this,
                    R.style.AlertDialogStyle)
                    .setTitle("")
                    .setMessage(getResources().getString(R.string.want_to_delete_conversation))
                    .setPositiveButton(getResources().getString(R.string.yes),
                            (dialog1, which) -> {
                                Intent intent = new Intent();
                                intent.putExtra("message_index", currentIndex);
                                setResult(RESULT_OK, intent);
                                finish();
                            })
                    .setNegativeButton(getResources().getString(R.string.no),
                            (dialog1, which) -> {
                            })
                    .show();
            AppUtil.updateDialogButtonColor(dialog, this);
            dialog.setCanceledOnTouchOutside(false);

        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a reply draft from the last message and opens SendMessageActivity for a result; when
     * messageList is empty, get(-1) throws inside the try, and the IDs stay 0 and the names stay
     * empty.
     */
    private void onReplyClicked() {
        MessageContent messageContent = new MessageContent();
        long sendId = 0;
        long receiverId = 0;
        String to = "", from = "";

        /*
            Swapping receiver and sender ID in reply case.
         */
        try {
            sendId = messageList.get(messageList.size() - 1).getFromMemberId();
            receiverId = messageList.get(messageList.size() - 1).getToMemberId();
            // The reply goes to whoever sent the last message, and its From is taken from the
            // first message in the list.
            to = messageList.get(messageList.size() - 1).getFrom();
            from = messageList.get(0).getFrom();
        } catch (Exception e) {

        }

        messageContent.setRecepientID(sendId);
        messageContent.setSenderID(receiverId);
        messageContent.setConversationID(mDataList.get(currentIndex).getConversationID());
        messageContent.setSubject(mDataList.get(currentIndex).getSubject());
        messageContent.setFrom(from);
        messageContent.setDate(mDataList.get(currentIndex).getDate());
        messageContent.setTo(to);
        Intent i = new Intent(this, SendMessageActivity.class);
        i.putExtra("extra_message_reply_data", new Gson().toJson(messageContent));
        startActivityForResult(i, REQ_CODE_MESSAGE);
    }

    /**
     * Does nothing at the last conversation; otherwise it resets paging and loads the next
     * conversation from page zero.
     */
    private void onNextClicked() {
        if (currentIndex == mDataList.size() - 1) {
            return;
        }
        // Offline, the shown conversation stays selected.
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        // Paging state is reset before the call because getConversations reads mPageNo and
        // currentIndex when it is invoked.
        shouldScroll = true;
        mPageNo = 0;

        currentIndex = currentIndex + 1;

        getConversations(LoadingProgressDialog.show(this), mDataList.get(currentIndex)
                .getConversationID());
    }

    /**
     * Mirror of onNextClicked: does nothing at index 0 or when offline, otherwise resets paging
     * and loads the previous conversation.
     */
    private void onPreviousClicked() {
        if (currentIndex == 0) {
            return;
        }
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        shouldScroll = true;
        mPageNo = 0;

        currentIndex = currentIndex - 1;

        getConversations(LoadingProgressDialog.show(this), mDataList.get(currentIndex)
                .getConversationID());
    }

    private void onBackClicked() {
        onBackPressed();
    }


    /**
     * Requests page mPageNo with size 10 for conversationID. With a non-null dialog, a non-empty
     * result clears messageList and updates the subject, and the dialog is dismissed at the end.
     * With null, messages are appended and progressBar is hidden. The page number is incremented
     * as the call is made.
     */
    private void getConversations(final LoadingProgressDialog dialog, final String conversationID) {

        // When offline, mPageNo is not advanced, because the API call below is never reached.
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            if (dialog != null) {
                dialog.dismiss();
            }
            return;
        }

        APIUtils.getConversationsMessages(new Callback<MessageListResponse>() {
            @Override
            public void onResponse(Call<MessageListResponse> call,
                    Response<MessageListResponse> response) {

                if (response != null && response.body() != null) {

                    // Marking as read happens for any non-null body, even an empty page, so an
                    // opened unread conversation is reported back in onBackPressed.
                    if (!mDataList.get(currentIndex).isConversationRead()) {
                        readMessageIndexList.add(currentIndex);
                        isReadNewMessage = true;
                    }

                    // A missing or empty page ends paging: shouldScroll is cleared so scrolling
                    // stops requesting, and messageList is left as it is.
                    if (response.body().getItems() == null || response.body().getItems()
                            .size() <= 0
                            || response.body()
                            .getItems()
                            .get(0)
                            .getMessages() == null
                            || response.body()
                            .getItems()
                            .get(0)
                            .getMessages()
                            .size() <= 0) {
                        shouldScroll = false;
                        loadingMore = false;
                        if (dialog != null) {
                            dialog.dismiss();
                        } else {
                            progressBar.setVisibility(View.GONE);
                        }
                        return;
                    }

                    // Clearing only after a non-empty page arrives keeps the old messages visible
                    // while the request is running.
                    if (dialog != null) {
                        messageList.clear();
                    }

                    List<MessageContent> translatedList = response.body()
                            .getItems()
                            .get(0)
                            .getMessages();
                    for (MessageContent data : translatedList) {
                        // Each message gets a display string of the form month/day/two-digit-year
                        // at 12-hour time; a date that fails to parse gets no display string, and
                        // the message is still added.
                        if (data.getDate() != null) {
                            try {
                                Date date = mParseDateFormat.parse(data.getDate());
                                data.setDateString(mDateFormat.format(date));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        messageList.add(data);
                    }

                    if (dialog != null) {
                        mSubjectTv.setText(mDataList.get(currentIndex).getSubject());
                    }
                    adapter.notifyDataSetChanged();
                }

                // Also reached when the body is null, so an error status still releases
                // loadingMore and the progress UI, while mPageNo stays advanced.
                loadingMore = false;
                if (dialog != null) {
                    dialog.dismiss();
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<MessageListResponse> call, Throwable t) {
                loadingMore = false;
                if (dialog != null) {
                    dialog.dismiss();
                } else {
                    progressBar.setVisibility(View.GONE);
                    // Only an append rolls the page counter back, so the next scroll asks for the
                    // same page again.
                    mPageNo--;
                }
                runOnUiThread(() -> Toast.makeText(ConversationsActivity.this,
                        "Something went wrong, please try again.", Toast.LENGTH_SHORT)
                        .show());
            }
        }, conversationID, mPageNo++, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a reply is sent, the conversation reloads from page zero and the caller will be
        // told to refresh.
        if (requestCode == REQ_CODE_MESSAGE && resultCode == RESULT_OK) {

            shouldScroll = true;
            mPageNo = 0;
            isNeedToUpdateBackScreen = true;

            getConversations(LoadingProgressDialog.show(this), mDataList.get(currentIndex)
                    .getConversationID());

        }
    }

    @Override
    public void onBackPressed() {
        // Both results may be set; the read-index result is set second, so it replaces the plain
        // one and also carries RESULT_OK.
        if (isNeedToUpdateBackScreen) {
            setResult(RESULT_OK);
        }

        if (isReadNewMessage) {
            Intent intent = new Intent();
            // The indexes are sent as a JSON array string.
            intent.putExtra("message_read_index", new Gson().toJson(readMessageIndexList));
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    /**
     * Returns true only when every needed permission is already granted; otherwise it starts the
     * request and returns false.
     */
    private boolean checkForPermission() {
        if (!PermissionUtils.hasPermissions(this,
                PermissionUtils.getAllPermissionsNeeded())) {
            PermissionUtils.requestPermissions(this,
                    PermissionUtils.getAllPermissionsNeeded(),
                    PermissionUtils.REQ_READ_WRITE_FILE);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Resumes the pending lab report only when every requested permission was granted; after
        // any denial nothing further happens here.
        if (requestCode == PermissionUtils.REQ_READ_WRITE_FILE && grantResults.length > 0) {
            boolean permissionsGranted = true;
            boolean gotoSettings = false;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    permissionsGranted = false;
                    if (Build.VERSION.SDK_INT > 23) {
                        boolean showRational = shouldShowRequestPermissionRationale(
                                permissions[i]);
                        if (!gotoSettings && !showRational) {
                            gotoSettings = true;
                        }
                    }
                }
            }
            if (permissionsGranted) {
                showLabReport(encounterId, passwordProtected);
            }
        }
    }

    /**
     * Downloads the report for encounterId as a data-URI style string, decodes the part after the
     * first comma and passes the bytes to PdfViewerActivity.
     */
    private void showLabReport(final int encounterId, final boolean passwordProtected) {
        final LoadingProgressDialog loadingProgressDialog = LoadingProgressDialog.show(this);
        APIUtils.getLabReportPdf(encounterId, false, new Callback<LabReportDownloadResponse>() {

            @Override
            public void onResponse(Call<LabReportDownloadResponse> call, Response<LabReportDownloadResponse> response) {
                loadingProgressDialog.dismiss();
                // A 400 response carries readable error text in its body, which is shown in a
                // dialog; if reading it fails, the dialog shows an empty message.
                if (response.code() == 400) {
                    String message = "";
                    try {
                        message = response.errorBody().string();
                    } catch (Exception e) {
                    }
                    AppUtil.showDialogWithMessage(ConversationsActivity.this, message);
                    return;
                }
                String encodedText = response.body().getEncodedTextPDF();
                int sInd = encodedText.indexOf(',');
                // Data URI: the header before the comma tells how the payload is encoded.
                String payload = encodedText.substring(sInd + 1, encodedText.length());
                // For a header such as data:application/pdf;base64 the payload is Base64-decoded;
                // any other header is treated as percent-encoded text.
                byte[] pdfAsBytes;
                if (isBase64(encodedText.substring(0, sInd)))
                    pdfAsBytes = Base64.decode(payload, Base64.DEFAULT);
                else
                    pdfAsBytes = Uri.decode(payload).getBytes();

                Intent intent = new Intent(ConversationsActivity.this,
                        PdfViewerActivity.class);
                intent.putExtra("Temp_pdf", pdfAsBytes);
                startActivity(intent);
            }

            @Override
            public void onFailure(Call<LabReportDownloadResponse> call, Throwable
                    t) {
                loadingProgressDialog.dismiss();
                Toast.makeText(ConversationsActivity.this,t.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * True only when the header contains a semicolon and its last semicolon-separated part is
     * exactly base64; for example, a;b;base64 gives true and a;base64x gives false.
     */
    boolean isBase64(String val) {
        if (!val.contains(";")) return false;
        String str[] = val.split(";");
        return str[str.length - 1].equals("base64");
    }

    @Override
    public void showPdfFile(int encounterId, boolean passwordProtected) {
        if (!PermissionUtils.hasPermissions(this, PermissionUtils
                .getAllPermissionsNeeded())) {
            this.encounterId = encounterId;
            this.passwordProtected = passwordProtected;
            PermissionUtils.requestPermissions(this,
                    PermissionUtils.getAllPermissionsNeeded(), PermissionUtils.REQ_READ_WRITE_FILE);
            return;
        }
        showLabReport(encounterId, passwordProtected);
    }

}
