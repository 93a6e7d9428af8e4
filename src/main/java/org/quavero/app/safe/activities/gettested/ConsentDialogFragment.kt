/*
 * Shows a two-step consent flow, a consent screen followed by a PSF screen, and reports the
 * outcome to the host activity. Pressing OK swaps the visible container, records the new screen
 * and moves the page indicator; Yes and No report the decision, and the cross reports a
 * cancellation together with the screen the user was on. The listener is taken from the host
 * activity once that activity is created and is released on detach.
 */
package org.quavero.app.safe.activities.gettested

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.Fragment

import org.quavero.app.safe.R

class ConsentDialogFragment: Fragment() {

    /**
     * Set only when the host activity implements the interface; every call goes through ?. so a
     * click made without a listener does nothing.
     */
    private var dialogListener: IConsentDialogListener? = null
    /**
     * Starts on the consent screen and changes only when OK is pressed; nothing moves it back.
     */
    private var currentScreen = IConsentDialogListener.ConsentScreen.SCREEN_CONSENT

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_fsc_consent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.cross_onboard).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                handleDialogClose()
            }
        })
        requireView().findViewById<TextView>(R.id.btn_ok).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                requireView().findViewById<LinearLayout>(R.id.content_container1).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.content_container_psf).visibility = View.VISIBLE
                currentScreen = IConsentDialogListener.ConsentScreen.SCREEN_PSF
                // Scrolls back to the top so the PSF text starts at its beginning instead of where
                // the consent text was left.
                requireView().findViewById<ScrollView>(R.id.consent_scroll).scrollTo(0, 0)
                // Dot one turns grey and dot two turns red to mark the second step.
                requireView().findViewById<ImageView>(R.id.consent_dot1).setImageResource(R.drawable.circle_grey)
                requireView().findViewById<ImageView>(R.id.consent_dot2).setImageResource(R.drawable.circle_red)
            }
        })
        requireView().findViewById<TextView>(R.id.btn_yes).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dialogListener?.onConsentFinished(true)
            }
        })

        requireView().findViewById<TextView>(R.id.btn_no).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dialogListener?.onConsentFinished(false)
            }
        })
    }

    fun handleDialogClose() {
        dialogListener?.onConsentCancelled(currentScreen)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (activity is IConsentDialogListener)
            this.dialogListener = activity as IConsentDialogListener
    }

    override fun onDetach() {
        super.onDetach()
        // Clears the activity reference so the detached fragment no longer calls into its former
        // host.
        dialogListener = null
    }
}
