/*
 * Shows a two-button confirmation dialog that, in edit mode, swaps its static message for an
 * editable field and stores the trimmed entry as the nickname before confirming. The companion
 * factories write the title, texts, listeners and mode into companion-level fields rather than
 * into the fragment's arguments. initView reads those fields when the view is built, so whichever
 * factory ran last decides what any instance shows. Callers therefore need to show the returned
 * fragment before building another one.
 */
package com.welrizo.jmq.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.welrizo.jmq.R
import com.welrizo.jmq.utils.AppPreferences

class TwoBtnDialogFragment : BaseDialogFragment() {

    companion object {
        /**
         * Shared by every instance of the dialog. newInstance sets it to false and editInstance
         * sets it to true, and it is read both when binding the views and on confirm.
         */
        private var mIsEditDialog = false
        private var mTitle: String? = null
        private var mContent: String? = null
        private var mOkText: String? = null
        private var mNoText: String? = null
        private var mOkButtonListener: View.OnClickListener? = null
        private var mNoButtonListener: View.OnClickListener? = null
        fun newInstance(
            title: String,
            content: String,
            okText: String,
            noText: String,
            okButtonListener: View.OnClickListener?,
            noButtonListener: View.OnClickListener?
        ): TwoBtnDialogFragment {
            mIsEditDialog = false
            val fragment = TwoBtnDialogFragment()
            mTitle = title
            mContent = content
            mOkText = okText
            mNoText = noText
            mOkButtonListener = okButtonListener
            mNoButtonListener = noButtonListener
            return fragment
        }

        fun editInstance(
            title: String,
            content: String,
            okText: String,
            noText: String,
            okButtonListener: View.OnClickListener?,
            noButtonListener: View.OnClickListener?
        ): TwoBtnDialogFragment {
            mIsEditDialog = true
            val fragment = TwoBtnDialogFragment()
            mTitle = title
            mContent = content
            mOkText = okText
            mNoText = noText
            mOkButtonListener = okButtonListener
            mNoButtonListener = noButtonListener
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_fragment_tow_btn, container, false)
        initView(view)
        return view
    }

    private fun initView(rootView: View) {
        val titleTextView = rootView.findViewById<TextView>(R.id.titleTextView)
        val contentTextView = rootView.findViewById<TextView>(R.id.contentTextView)
        val confirmTextView = rootView.findViewById<TextView>(R.id.confirmTextView)
        val cancelTextView = rootView.findViewById<TextView>(R.id.cancelTextView)
        val etContent = rootView.findViewById<TextView>(R.id.etContent)
        titleTextView.text = mTitle
        // Exactly one of the two content views is made visible; the other keeps whatever
        // visibility the layout gives it.
        if (mIsEditDialog) {
            etContent.visibility = View.VISIBLE
            etContent.text = mContent
        } else {
            contentTextView.visibility = View.VISIBLE
            contentTextView.text = mContent
        }
        confirmTextView.text = mOkText
        cancelTextView.text = mNoText
        confirmTextView.setOnClickListener {
            if (mIsEditDialog) {
                // A blank or whitespace-only entry returns early, which leaves the dialog open and
                // skips both the save and the OK listener.
                if (etContent.text.trim().isEmpty()) {
                    return@setOnClickListener
                }
                AppPreferences.saveNickName(etContent.text.trim().toString())
            }
            // The OK listener runs before dismissal, so in edit mode it sees the nickname already
            // saved.
            if (null != mOkButtonListener) {
                mOkButtonListener!!.onClick(confirmTextView)
            }
            dismissAllowingStateLoss()
        }
        cancelTextView.setOnClickListener {
            // Unlike confirm, cancel dismisses first and then calls the listener.
            dismissAllowingStateLoss()
            if (null != mNoButtonListener) {
                mNoButtonListener!!.onClick(cancelTextView)
            }
        }
    }
}
