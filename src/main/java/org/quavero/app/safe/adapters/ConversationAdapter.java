/*
 * Shows a message thread, one row per message, with sender, recipient, date and an HTML body
 * rendered in a WebView. Each bind loads the body with JavaScript off and attaches a WebViewClient
 * that intercepts every link tap. Links carrying a labResultDocumentUrl parameter are unpacked
 * into an encounter id and a password flag and handed to the PDFViewListener. Every other link is
 * swallowed, so the WebView never navigates away from the message.
 */
package org.quavero.app.safe.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.quavero.app.safe.R;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.interfaces.PDFViewListener;
import org.quavero.app.safe.models.MessageContent;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ViewHolder> {
    private Context mContext;
    private List<MessageContent> mList;
    private LoadingProgressDialog dialog;
    private PDFViewListener pdfViewListener;

    public ConversationAdapter(Context context, List<MessageContent> messageList, PDFViewListener pdfViewListener) {
        mContext = context;
        mList = messageList;
        this.pdfViewListener = pdfViewListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_message_conversation, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The WebView lives in the holder, so these settings and the client below are reapplied to
        // each recycled view on every bind.
        WebSettings webSettings = holder.content.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(false);
        // With an empty base URL and explicit text/html in UTF-8, the body is rendered as a
        // standalone HTML string.
        holder.content.loadDataWithBaseURL("", mList.get(position).getBody(), "text/html", "UTF-8", null);
        holder.content.setWebViewClient(new WebViewController());
        holder.sender.setText(mList.get(position).getFrom());
        holder.receiver.setText(mList.get(position).getTo());
        holder.date.setText(mList.get(position).getDateString());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView sender, receiver, date;
        ImageView profilePic;
        WebView content;
        HtmlTextView htmlTextView;

        public ViewHolder(View v) {
            super(v);
            sender = v.findViewById(R.id.sender_name);
            date = v.findViewById(R.id.date);
            receiver = v.findViewById(R.id.receiver_name);
            profilePic = v.findViewById(R.id.profileImg);
            content = itemView.findViewById(R.id.body);
        }
    }

    private class WebViewController extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The check is a plain substring match on the whole URL, done before any parsing.
            if (!TextUtils.isEmpty(url) && url.contains("labResultDocumentUrl")) {
                Uri myUri = Uri.parse(url.trim());
                try {
                    // The document URL is itself a URL nested in the query. A missing or
                    // non-numeric encounterid makes parseInt throw, which lands in the catch and
                    // shows a toast. A missing passwordprotected parses as false.
                    Uri documentUri = Uri.parse(myUri.getQueryParameter("labResultDocumentUrl"));
                    String encounterId = documentUri.getQueryParameter("encounterid");
                    String strPasswordProtected = documentUri.getQueryParameter("passwordprotected");
                    pdfViewListener.showPdfFile(Integer.parseInt(encounterId), Boolean.parseBoolean(strPasswordProtected));
                } catch (Exception e) {
                    Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
            // Returning true for every URL stops the WebView from loading any link itself.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
