/*
 * Shows a full-screen warning dialog that the user can close only with its OK button. Inside the
 * message, the phrases "Terms of Service" and "Privacy Policy" are tappable links that open
 * WebViewActivity with a doc_type extra. showDialog creates and shows the fragment and turns off
 * cancelling. onCreateView inflates the layout, wires OK to dismiss and builds the linked text
 * through setWarningText. onStart then stretches the window and clears its background.
 */
package org.quavero.app.safe.dialogs

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import org.quavero.app.safe.R
import org.quavero.app.safe.SafeApp
import org.quavero.app.safe.activities.WebViewActivity

class WarningDialog : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToRoot is false because the DialogFragment places the returned view into its
        // dialog itself.
        val rootView = inflater.inflate(R.layout.dialog_warning, container, false)
        val okButton: TextView = rootView.findViewById(R.id.okButton)

        // This button is the only way out, because showDialog makes the dialog non-cancelable, so
        // back presses and outside taps are ignored.
        okButton.setOnClickListener {
            dismiss()
        }

        // verbiage
        val termPrivacyTextView: TextView = rootView.findViewById(R.id.termPrivacyTextView)
        setWarningText(requireContext(), termPrivacyTextView)

        return rootView
    }

    override fun onStart() {
        super.onStart()
        // The dialog window is available here after super.onStart; MATCH_PARENT for both sizes
        // fills the screen, and the transparent decor lets the layout's own background show.
        dialog?.window?.apply {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setWindowAnimations(R.style.AppTheme_Slide)
            decorView.setBackgroundResource(android.R.color.transparent)
        }
    }

    /**
     * Builds the message text, then attaches one ClickableSpan per link phrase, found by searching
     * the final string.
     */
    private fun setWarningText(context:Context, textView: TextView) {

        var warningmessage = SafeApp.getVerbiageValueFromKey("WarningMessage")

        // Server verbiage wins; an empty value falls back to the bundled string resource.
        if (warningmessage.length == 0)
            warningmessage = getString(R.string.warning_notice)

        // Placeholders lose their angle brackets, and the period inside "<Privacy Policy.>" is
        // dropped as well, so the searches below match the bare phrases.
        warningmessage = warningmessage.replace("<Terms of Service>", "Terms of Service");
        warningmessage = warningmessage.replace("<Privacy Policy.>", "Privacy Policy");

        val spannableString = SpannableString(warningmessage)

        val termsOfServiceSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("doc_type", WebViewActivity.TERMS_OF_SERVICE)
                context.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }

        // lastIndexOf links only the last occurrence. For "Read our Terms of Service", the span
        // covers 9..25; if the phrase is absent, no span is set.
        val startIndex = warningmessage.lastIndexOf("Terms of Service")
        if (startIndex >= 0) {
            spannableString.setSpan(
                termsOfServiceSpan,
                startIndex,
                startIndex + "Terms of Service".length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // Same as the terms span, but it requests the privacy document. Turning off the underline
        // keeps the link colour from the default drawing.
        val privacyPolicySpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("doc_type", WebViewActivity.PRIVACY_POLICY)
                context.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }

        val startIndex2 = warningmessage.lastIndexOf("Privacy Policy")
        if (startIndex2 >= 0) {
            spannableString.setSpan(
                privacyPolicySpan,
                startIndex2,
                startIndex2 + "Privacy Policy".length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        textView.text = spannableString
        // ClickableSpan onClick fires only with LinkMovementMethod set; the transparent highlight
        // hides the tap flash.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
    }

    companion object {

        fun showDialog(fragmentManager: FragmentManager): WarningDialog {
            val details = WarningDialog()
            details.show(fragmentManager, "warning_dialog")
            // isCancelable is stored on the fragment, so it still applies even though show only
            // schedules the transaction.
            details.isCancelable = false
            return details
        }
    }
}
