/*
 * Shows a one-button dialog, either a title with text or an image in place of both, whose confirm
 * button closes it and then runs a caller's listener. Each factory writes its values into
 * companion fields shared by every instance, and initView reads them when the view is created. The
 * values shown are therefore those of the latest factory call at that moment.
 */
package com.welrizo.jmq.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.welrizo.jmq.R

class SingleBottomDialogFragment : BaseDialogFragment() {
    companion object {
        /**
         * These fields are static, so if two dialogs are built before either creates its view,
         * both show the second call's values.
         */
        private var mTitle: String? = null
        private var mContent: String? = null
        private var mOkText: String? = null
        private var mOkButtonListener: View.OnClickListener? = null
        private var mResourceId = 0
        private var mIsImageDialog = false

        fun newInstance(
            title: String,
            content: String,
            okText: String,
            okButtonListener: View.OnClickListener
        ): SingleBottomDialogFragment {
            val fragment = SingleBottomDialogFragment()
            mTitle = title
            mContent = content
            mOkText = okText
            mOkButtonListener = okButtonListener
            // mResourceId keeps any value from an earlier image dialog, but with this flag false
            // initView never reads it.
            mIsImageDialog = false
            return fragment
        }

        fun ImageViewInstance(
            title: String,
            resourceId: Int,
            okText: String,
            okButtonListener: View.OnClickListener
        ): SingleBottomDialogFragment {
            val fragment = SingleBottomDialogFragment()
            // The image takes the place of the content text, so the content view stays empty.
            mTitle = title
            mContent = null
            mResourceId = resourceId
            mOkText = okText
            mOkButtonListener = okButtonListener
            mIsImageDialog = true
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView: View = inflater.inflate(R.layout.dialog_fragment_single_btn, container, false)
        initView(rootView)
        return rootView
    }

    private fun initView(rootView: View) {
        val titleTextView: TextView = rootView.findViewById(R.id.titleTextView)
        val contentTextView: TextView = rootView.findViewById(R.id.contentTextView)
        val confirmTextView: TextView = rootView.findViewById(R.id.confirmTextView)
        val imageView: ImageView = rootView.findViewById(R.id.imageView)

        titleTextView.text = mTitle
        contentTextView.text = mContent
        confirmTextView.text = mOkText

        // An image dialog whose resource id is 0 falls into the else branch and shows its title.
        // With content set to null, that title is then the only text.
        if(mIsImageDialog && mResourceId != 0) {
            imageView.visibility = View.VISIBLE
            titleTextView.visibility = View.GONE
            imageView.setImageResource(mResourceId)
        } else {
            titleTextView.visibility = View.VISIBLE
            imageView.visibility = View.GONE
        }

        // The dialog is dismissed before the listener runs, so the listener can open another
        // dialog without this one still on screen.
        confirmTextView.setOnClickListener {
            dismissAllowingStateLoss()
            mOkButtonListener?.onClick(confirmTextView)
        }
    }
}
