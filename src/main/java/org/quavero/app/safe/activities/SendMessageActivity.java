/*
 * Shows a reply form for a message passed in as JSON and sends the typed reply to the
 * conversation. onCreate decodes the message, fills the sender, subject, date and time fields from
 * it, and wires up the send button. The send handler reuses the decoded message object,
 * overwriting its sender and body before posting it. On success it returns RESULT_OK and closes.
 */
package org.quavero.app.safe.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.MessageContent;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendMessageActivity extends BaseActivity implements ActionBarListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);
        TextView sendBtn = findViewById(R.id.send_btn);
        TextView senderName = findViewById(R.id.sender_name);
        TextView date = findViewById(R.id.date);
        TextView time = findViewById(R.id.time);
        TextView subject = findViewById(R.id.subject);
        TextView body = findViewById(R.id.messageEditText);
        HeaderView headerView = findViewById(R.id.header_view);
        headerView.setActionBarListener(this);

        String reply_message_data = getIntent().getStringExtra("extra_message_reply_data");

        Gson gson = new Gson();
        // For a missing extra the string is null and Gson returns null, which the next check
        // catches.
        MessageContent messageContent = gson.fromJson(reply_message_data, MessageContent.class);

        if (messageContent == null) {
            Toast.makeText(this, R.string.something_error, Toast.LENGTH_SHORT).show();
            // Returning here leaves the screen open with no send listener, so the button does
            // nothing.
            return;
        }
        if (messageContent.getFrom() != null) {
            senderName.setText(messageContent.getFrom());
        }
        // A missing or empty subject yields just "RE: ".
        subject.setText("RE: " + (!TextUtils.isEmpty(messageContent.getSubject()) ? messageContent.getSubject() : ""));

        if (messageContent.getDate() != null) {
            SimpleDateFormat sdf_date = new SimpleDateFormat("MM/dd/yy");
            SimpleDateFormat sdf_time = new SimpleDateFormat("hh:mm a");
            try {
                // The stored date is parsed as UTC. The display formatters use the device's
                // default zone, so the date and time are shown in local time.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date dateObj = sdf.parse(messageContent.getDate());
                date.setText(sdf_date.format(dateObj));
                time.setText(sdf_time.format(dateObj));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        sendBtn.setOnClickListener(view -> {
            if (!AppUtil.isConnectedToInternet(this)) {
                Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            // Blank or whitespace-only replies are refused, but a non-blank body is sent
            // untrimmed.
            if (!TextUtils.isEmpty(body.getText().toString().trim())) {
                LoadingProgressDialog progressDialog = LoadingProgressDialog.show(this);
                // The sender is replaced with the current user's name. Other fields of the decoded
                // message, such as the subject, are sent back unchanged.
                messageContent.setFrom(SafeApp.getCurrentUser().getFirstName() + " " + SafeApp.getCurrentUser().getLastName());
                messageContent.setBody(body.getText().toString());
                APIUtils.sendMessageToConversation(messageContent, new Callback<MessageContent>() {
                    @Override
                    public void onResponse(Call<MessageContent> call, Response<MessageContent> response) {
                        progressDialog.dismiss();
                        if (!response.isSuccessful()) {
                            Toast.makeText(SendMessageActivity.this, "Sending failed!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(SendMessageActivity.this, "Message Sent!", Toast.LENGTH_SHORT).show();
                        // RESULT_OK is set only on a successful status, which tells the caller
                        // that a reply went out.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(Call<MessageContent> call, Throwable t) {
                        progressDialog.dismiss();
                        Toast.makeText(SendMessageActivity.this, "Sending failed!", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(SendMessageActivity.this, "Please enter a message!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onLeftIconClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onRightOptionClicked(View view) {

    }
}
