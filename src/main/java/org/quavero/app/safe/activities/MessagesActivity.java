/*
 * Shows the user's conversations as a list that is fetched ten at a time through
 * APIUtils.getConversations. onCreate loads page 0 behind a blocking LoadingProgressDialog, and a
 * scroll listener asks for later pages behind the small progress bar. The flags loadingMore and
 * shouldScroll and the counter mPageNo are shared by the scroll listener, loadMessagesWithPager
 * and onActivityResult, and together they keep at most one page request running. Tapping a row
 * marks it read and opens ConversationsActivity with the whole list as JSON. The result from that
 * screen reloads the list, marks rows read or deletes a row, and a left swipe deletes a row after
 * the user confirms.
 */
package org.quavero.app.safe.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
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
import org.quavero.app.safe.adapters.MessagesAdapter;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.helpers.RecyclerItemTouchHelper;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.interfaces.OnItemClickListener;
import org.quavero.app.safe.models.DeleteMessage;
import org.quavero.app.safe.models.Message;
import org.quavero.app.safe.models.MessageData;
import org.quavero.app.safe.models.MessageListResponse;
import org.quavero.app.safe.models.MessageRead;
import org.quavero.app.safe.models.MessagesResponse;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessagesActivity extends BaseActivity implements ActionBarListener,
        OnItemClickListener, View.OnClickListener, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {
    /**
     * A next page is requested once the last visible position is within one row of the end; with
     * 10 rows loaded, seeing position 9 gives 10 <= 9 + 1, which triggers a load.
     */
    private static final int VISIBLE_THRESHOLD = 1;
    /**
     * Set to true before a page request and cleared on every callback path, so that further scroll
     * events while a request is running do not send the same page again.
     */
    private boolean loadingMore;
    private ContentLoadingProgressBar progressBar;
    /**
     * Set only by a real drag and never reset, so onScrolled calls caused by layout passes cannot
     * start paging before the user has touched the list.
     */
    private boolean isUserScrolled;
    private RecyclerView messagesRecyclerView;
    private MessagesAdapter adapter;
    private View txtNoResultFound;
    /**
     * The same list is handed to MessagesAdapter; this class changes it in place and then notifies
     * the adapter, and the positions the adapter reports index straight into it.
     */
    private ArrayList<MessageData> allMessages = new ArrayList<MessageData>();
    /**
     * Gate for scroll-triggered paging, checked together with isUserScrolled and loadingMore.
     */
    private boolean shouldScroll = true;
    private final static int INTENT_FOR_MESSAGE_DETAILS = 1001;
    /**
     * Server timestamps have no zone suffix, so this parser is pinned to UTC; the display format
     * below keeps the device's default zone, so the shown day can differ from the UTC day.
     */
    private SimpleDateFormat mParseDateFormat;
    private SimpleDateFormat mDateFormat;
    /**
     * Page index for the next request; it is post-incremented where the request is built, so the
     * first call sends 0 and the next sends 1.
     */
    private int mPageNo;
    private int mMaxPageSize = 10;

    /**
     * Builds the list, the swipe handler, the date formats and the scroll pager, then starts the
     * first load; the adapter and allMessages must exist before any load callback calls
     * notifyDataSetChanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        initViews();
        messagesRecyclerView = findViewById(R.id.messagesRecyclerView);
        final LinearLayoutManager manager = new LinearLayoutManager(MessagesActivity.this);
        adapter = new MessagesAdapter(MessagesActivity.this, allMessages, MessagesActivity.this);
        messagesRecyclerView.setLayoutManager(manager);
        messagesRecyclerView.setHasFixedSize(true);
        messagesRecyclerView.setAdapter(adapter);
        messagesRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // No drag directions and only a left swipe; a swipe is reported to onSwiped, which asks
        // for confirmation.
        RecyclerItemTouchHelper itemTouchHelperCallback = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, MessagesActivity.this);
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(messagesRecyclerView);

        mDateFormat = new SimpleDateFormat("MM/dd/yy");
        // DateFormat.parse(String) can stop before the end of the text, so trailing text after the
        // seconds does not make parsing fail.
        mParseDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        mParseDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        progressBar = findViewById(R.id.progressbar_messages);

        messagesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = manager.getItemCount();
                int lastVisibleItem = manager.findLastVisibleItemPosition();
                // All four conditions must hold: paging still allowed, the user has dragged, no
                // request running, and the end of the list is reached.
                if (shouldScroll && isUserScrolled && !loadingMore && (totalItemCount <= (lastVisibleItem + VISIBLE_THRESHOLD))) {
                    loadingMore = true;
                    // When offline the flag is reset right away so that a later scroll can retry;
                    // mPageNo is not advanced because no request is built.
                    if (!AppUtil.isConnectedToInternet(MessagesActivity.this)) {
                        Toast.makeText(MessagesActivity.this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
                        loadingMore = false;
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        // A null dialog selects append mode: the page is added after the existing
                        // rows, and the progress bar is hidden when the request ends.
                        loadMessagesWithPager(null);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only a drag sets the flag; flings and settling do not.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isUserScrolled = true;
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        if (!AppUtil.isConnectedToInternet(MessagesActivity.this)) {
            Toast.makeText(MessagesActivity.this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
        } else {
            // A non-null dialog selects replace mode, so the first page clears allMessages before
            // its rows are added.
            loadMessagesWithPager(LoadingProgressDialog.show(MessagesActivity.this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        txtNoResultFound = findViewById(R.id.txt_no_result_found);
        HeaderView headerView = findViewById(R.id.header_view);
        headerView.setActionBarListener(this);
        headerView.setLeftIcon(R.drawable.ic_cross);
        headerView.setBackground(getResources().getColor(R.color.white));
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty text goes to searchMessages; clearing the text redraws the full list
            // and hides the no-results view.
            if (s.length() > 0) {
                searchMessages(s.toString());
            } else {
                adapter.notifyDataSetChanged();
                txtNoResultFound.setVisibility(View.GONE);
                messagesRecyclerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void searchMessages(String queryString) {
    }

    /**
     * Consumes only the keyboard's search action by hiding the soft keyboard; other actions return
     * false so the default handling still runs.
     */
    private void setEditorActionListener(EditText editText) {
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                AppUtil.hideSoftKeyboard(MessagesActivity.this, getCurrentFocus());
                return true;
            }
            return false;
        });
    }

    private void loadMessages() {
        if (!AppUtil.isConnectedToInternet(MessagesActivity.this)) {
            Toast.makeText(MessagesActivity.this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingProgressDialog progressDialog = LoadingProgressDialog.show(MessagesActivity.this);
        APIUtils.getMessages(new Callback<MessagesResponse>() {
            @Override
            public void onResponse(Call<MessagesResponse> call, Response<MessagesResponse> response) {
                // Walks the returned list from the last item to the first and prepares date and
                // HTML text only for messages whose status is not 2, the value
                // deleteMessageFromServer sends.
                if (response.body() != null) {
                    allMessages.clear();
                    for (int i = response.body().getData().getMessageList().size() - 1; i >= 0; i--) {
                        Message message = response.body().getData().getMessageList().get(i);
                        if (message.getStatus() != 2) {
                            if (message.getDate() != null) {
                                try {
                                    Date date = mParseDateFormat.parse(message.getDate());
                                    message.setDateText(mDateFormat.format(date));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (message.getBody() != null) {
                                message.setHtmlText(Html.fromHtml(message.getBody()));
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    View recyclerView = messagesRecyclerView;
                    recyclerView.getParent().requestChildFocus(recyclerView, recyclerView);
                    if (allMessages.size() == 0) {
                        messagesRecyclerView.setVisibility(View.GONE);
                        txtNoResultFound.setVisibility(View.VISIBLE);
                    }
                }
                // The dialog is dismissed whether or not a body arrived.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<MessagesResponse> call, Throwable t) {
                progressDialog.dismiss();
                runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      // The callback may not run on the main thread, so the toast
                                      // is posted with runOnUiThread.
                                      Toast.makeText(MessagesActivity.this, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();

                                  }
                              }
                );
            }
        });
    }

    @Override
    public void onLeftIconClicked(View view) {
        finish();
    }

    @Override
    public void onRightOptionClicked(View view) {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The row is marked read locally before the server call, so notifyItemChanged redraws it as
     * read whatever the call returns. The read flag is sent for the id of the first message in the
     * conversation.
     */
    @Override
    public void onItemClick(int position) {
        MessageData messageData = allMessages.get(position);
        Intent messageDetailActivityIntent = new Intent(MessagesActivity.this, ConversationsActivity.class);
        if (!messageData.isConversationRead()) {
            messageData.setConversationRead(true);
            MessageRead messageRead = new MessageRead(messageData.getMessages().get(0).getId(), true);
            APIUtils.updateMessage(messageRead, new Callback<Message>() {
                @Override
                public void onResponse(Call<Message> call, Response<Message> response) {

                }

                @Override
                public void onFailure(Call<Message> call, Throwable t) {

                }
            });
        }
        Gson gson = new Gson();
        // The whole list goes to the detail screen, and the indexes it sends back refer to this
        // list, so allMessages must not be reordered while that screen is open.
        messageDetailActivityIntent.putExtra("extra_message_data", gson.toJson(allMessages));
        messageDetailActivityIntent.putExtra("message_index", position);
        startActivityForResult(messageDetailActivityIntent, INTENT_FOR_MESSAGE_DETAILS);
        adapter.notifyItemChanged(position);

    }

    /**
     * Loads page mPageNo and then increments it. A non-null dialog means replace mode and a null
     * dialog means append mode. Every path ends by clearing loadingMore and closing whichever
     * indicator the mode showed.
     */
    private void loadMessagesWithPager(LoadingProgressDialog progressDialog) {
        APIUtils.getConversations(new Callback<MessageListResponse>() {
            @Override
            public void onResponse(Call<MessageListResponse> call, Response<MessageListResponse> response) {
                if (response != null && response.body() != null) {
                    if (response.body().getItems() != null && response.body().getItems().size() > 0) {
                        // Only replace mode discards the old rows; append mode keeps them and adds
                        // the new page after them.
                        if (progressDialog != null && allMessages != null) {
                            allMessages.clear();
                        }
                        for (MessageData messageData : response.body().getItems()) {
                            if (messageData.getDate() != null) {
                                try {
                                    Date date = mParseDateFormat.parse(messageData.getDate());
                                    messageData.setDateText(mDateFormat.format(date));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Builds a one-line preview from the first message: the HTML is turned
                            // into plain text, cut to at most 110 characters, newlines become
                            // spaces and one newline is added. A 300-character body keeps
                            // characters 0 to 109, and a 40-character body is kept whole.
                            if (messageData.getMessages() != null && messageData.getMessages().size() > 0 && messageData.getMessages().get(0).getBody() != null) {
                                try {
                                    Spanned messageBody = Html.fromHtml(messageData.getMessages().get(0).getBody());
                                    messageData.setHtmlText(messageBody.toString());
                                    StringBuilder stringBuilder = new StringBuilder(messageData.getHtmlText());
                                    int endIndex = (stringBuilder.length() > 110) ? 110 : stringBuilder.length();
                                    String summary = stringBuilder.substring(0, endIndex);
                                    messageData.setHtmlText(summary.replaceAll("\n", " ").concat("\n"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Each item is added even when its date or its preview could not be
                            // made.
                            allMessages.add(messageData);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page ends paging until a reload from page 0 sets shouldScroll
                        // back to true.
                        shouldScroll = false;
                        // In replace mode an empty first page empties the list, and the check
                        // below then switches to the no-results view.
                        if (progressDialog != null) {
                            allMessages.clear();
                            adapter.notifyDataSetChanged();
                        }
                        if (allMessages.size() == 0) {
                            messagesRecyclerView.setVisibility(View.GONE);
                            txtNoResultFound.setVisibility(View.VISIBLE);
                        }
                        loadingMore = false;
                        if (progressDialog != null) progressDialog.dismiss();
                        else progressBar.setVisibility(View.GONE);
                        return;
                    }
                }
                // Also reached when the response or its body is null; the list is left as it was
                // and only the loading state is cleared.
                loadingMore = false;
                if (progressDialog != null) progressDialog.dismiss();
                else progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<MessageListResponse> call, Throwable t) {
                if (progressDialog != null) progressDialog.dismiss();
                else progressBar.setVisibility(View.GONE);
                loadingMore = false;
                // In append mode the page counter is stepped back so the next scroll asks for the
                // same page again; replace mode does not step it back.
                if (progressDialog == null) mPageNo--;
                runOnUiThread(() -> Toast.makeText(MessagesActivity.this, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show());
            }
        }, mPageNo++, mMaxPageSize);
    }

    /**
     * Handles three cases: no data reloads from page 0 with paging turned back on, a
     * message_read_index extra marks rows read, and anything else deletes the row at
     * message_index.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_FOR_MESSAGE_DETAILS && resultCode == RESULT_OK) {
            if (data == null) {
                mPageNo = 0;
                shouldScroll = true;
                loadMessagesWithPager(LoadingProgressDialog.show(MessagesActivity.this));
            } else if (data.hasExtra("message_read_index")) {
                String indexesToUpdate = data.getStringExtra("message_read_index");
                Type listType = new TypeToken<List<Integer>>() {
                }.getType();
                // The extra is a JSON integer list; for example "[0,3]" marks rows 0 and 3 read
                // and sends one update call for each.
                ArrayList<Integer> indexList = new Gson().fromJson(indexesToUpdate, listType);
                for (int i = 0; i < indexList.size(); i++) {
                    MessageData messageData = allMessages.get(indexList.get(i));
                    messageData.setConversationRead(true);
                    MessageRead messageRead = new MessageRead(messageData.getMessages().get(0).getId(), true);
                    APIUtils.updateMessage(messageRead, new Callback<Message>() {
                        @Override
                        public void onResponse(Call<Message> call, Response<Message> response) {

                        }

                        @Override
                        public void onFailure(Call<Message> call, Throwable t) {

                        }
                    });
                }
                adapter.notifyDataSetChanged();
            } else {
                // -1 is the default when the extra is missing, and then nothing is deleted.
                int deletedIndex = data.getIntExtra("message_index", -1);
                if (deletedIndex != -1)
                    deleteConversation(deletedIndex);
            }
        }
    }

    /**
     * A swipe does not delete at once; it opens the confirmation dialog for that row.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        onDeleteClicked(position);
    }

    /**
     * Sends status 2 together with the row's date; the server's reply is not checked.
     */
    private void deleteMessageFromServer(int messageIndex) {
        DeleteMessage deleteMessage = new DeleteMessage();
        deleteMessage.setStatus(2);
        deleteMessage.setStatusDate(allMessages.get(messageIndex).getDate());
        APIUtils.deleteMessage(deleteMessage, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });
    }

    /**
     * Yes deletes the row. No and cancel call notifyDataSetChanged so the swiped row is drawn back
     * in place. BadTokenException is caught for the case where the window can no longer show a
     * dialog.
     */
    private void onDeleteClicked(int index) {
        try {
            AlertDialog dialog = new AlertDialog.Builder(MessagesActivity.this, R.style.AlertDialogStyle)
                    .setTitle("")
                    .setMessage(getResources().getString(R.string.want_to_delete_conversation))
                    .setPositiveButton(getResources().getString(R.string.yes), (dialogInterface, i) -> {
                        deleteConversation(index);

                    })
                    .setNegativeButton(getResources().getString(R.string.no), (dialogInterface, i) -> {
                        adapter.notifyDataSetChanged();
                    })
                    .setOnCancelListener(dialogInterface -> adapter.notifyDataSetChanged())
                    .show();
            // Button colours and outside-touch handling are set after show(), on the dialog that
            // is already visible.
            AppUtil.updateDialogButtonColor(dialog, MessagesActivity.this);
            dialog.setCanceledOnTouchOutside(false);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * The conversation id is read before the row is removed, then the row is removed locally
     * before the server call; a failed call is ignored, so the row stays gone from the screen.
     */
    public void deleteConversation(int index) {
        String conversationID = allMessages.get(index).getConversationID();
        allMessages.remove(index);
        adapter.notifyDataSetChanged();
        if (allMessages.size() == 0) {
            messagesRecyclerView.setVisibility(View.GONE);
            txtNoResultFound.setVisibility(View.VISIBLE);
        }
        APIUtils.deleteConversation(conversationID, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });
    }
}
