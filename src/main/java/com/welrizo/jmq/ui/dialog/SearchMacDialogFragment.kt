/*
 * Drives one dialog through the stages of finding and linking a fascia gun over BLE: searching,
 * picking from the list of found MACs, binding and connecting. initView looks the views up once in
 * onCreateView. Each stage method then switches which views are visible and rebinds the single
 * confirm button, so the last stage called decides what that button does. Stage methods may only
 * be called after the view exists. Cancelling during binding or connecting raises the shared
 * cancelConnect flag, and cancelling a bind also disconnects the device.
 */
package com.welrizo.jmq.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.welrizo.jmq.AppHolder
import com.welrizo.jmq.R
import com.welrizo.jmq.ble.BleControlManager
import com.welrizo.jmq.ui.fascia.FasciaFragment
import com.welrizo.jmq.view.PickerView

/**
 * 用法:
 *          1.创建mSearchMacDialogFragment并且传入按钮的点击事件监听器
 *          2.可在搜索过程中使用searchMac()和bindingMac()或者搜索完成后使用searchSuccessAndShowMacList()显示搜索MAC过程
 *          3.最终搜索过程结束需进行相应处理，销毁搜索的Fragment
 */
class SearchMacDialogFragment : BaseDialogFragment() {
    /**
     * initView sets all five views, so calling a stage method before onCreateView has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pickerView: PickerView
    private lateinit var confirmTextView: TextView
    private lateinit var contentTextView: TextView
    private lateinit var imageView: ImageView
    private lateinit var titleTextView: TextView

    /**
     * Only the confirm button in the search-success state uses it. Each instance holds its own, so
     * it goes with the dialog.
     */
    private var mOkButtonListener: View.OnClickListener? = null

    companion object {
        /**
         * Lives in the companion, so every instance shares it. It marks that the user cancelled a
         * bind or connect, and this class only ever sets it to true and never clears it.
         */
        var cancelConnect: Boolean = false

        /**
         * The listener is kept on the instance and not in the arguments bundle, so an instance
         * built any other way has a null listener.
         */
        fun newInstance(okButtonListener: View.OnClickListener): SearchMacDialogFragment {
            val fragment = SearchMacDialogFragment()
            fragment.mOkButtonListener = okButtonListener
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView: View = inflater.inflate(R.layout.dialog_fragment_search_mac, container, false)
        initView(rootView)
        return rootView
    }

    private fun initView(rootView: View) {
        titleTextView = rootView.findViewById(R.id.titleTextView)
        pickerView = rootView.findViewById(R.id.picker_view)
        confirmTextView = rootView.findViewById(R.id.confirmTextView)
        contentTextView = rootView.findViewById(R.id.contentTextView)
        imageView = rootView.findViewById(R.id.imageView)
        // The dialog itself can't be cancelled, so the back key reaches the key listener below
        // instead.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        // The root view has to hold focus for the key listener to receive the back key.
        rootView.isFocusableInTouchMode = true
        rootView.requestFocus()
        rootView.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Acting only on ACTION_UP means one back press dismisses once, not once for the
                // down event and again for the up event.
                if (event != null && event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    this@SearchMacDialogFragment.dismissAllowingStateLoss()
                    return true
                }
                return false
            }
        })
    }

    fun searchMac(listener: View.OnClickListener) {
        titleTextView.visibility = View.GONE
        imageView.visibility = View.VISIBLE
        pickerView.visibility = View.GONE
        contentTextView.visibility = View.VISIBLE
        imageView.setImageResource(R.drawable.search_ima)
        contentTextView.text = "正在搜索您的筋膜枪…"
        confirmTextView.text = AppHolder.getInstance().getString(R.string.cancel)
        confirmTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The dialog is dismissed first, then the tapped view is passed on to the caller's
                // listener.
                this@SearchMacDialogFragment.dismissAllowingStateLoss()
                listener.onClick(view)
            }
        })
    }

    fun searchSuccessAndShowMacList(list: List<String>, callback: FasciaFragment.BindingCallback) {
        pickerView.visibility = View.VISIBLE
        pickerView.setData(list)
        titleTextView.visibility = View.VISIBLE
        titleTextView.text = "搜索到筋膜枪"
        imageView.visibility = View.GONE
        contentTextView.visibility = View.GONE
        confirmTextView.text = AppHolder.getInstance().getString(R.string.bind_mac_just)
        // Reports the picker's current selection at once, so the callback has a MAC even if the
        // user never scrolls. The listener below then reports each later change.
        callback.bindMac(pickerView.lastSelect)
        pickerView.setOnSelectListener(object : PickerView.onSelectListener {
            override fun onSelect(i: Int) {
                callback.bindMac(pickerView.lastSelect)
            }
        })
        // Unlike the other stages, confirm does not dismiss here, so closing the dialog is left to
        // mOkButtonListener.
        confirmTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // With no listener set, tapping confirm does nothing.
                if (mOkButtonListener != null) {
                    mOkButtonListener!!.onClick(confirmTextView)
                }
            }
        })
    }

    fun bindingMac(mac: String) {
        titleTextView.visibility = View.GONE
        imageView.visibility = View.VISIBLE
        pickerView.visibility = View.GONE
        contentTextView.visibility = View.VISIBLE
        imageView.setImageResource(R.drawable.binding_image)
        contentTextView.text = "正在绑定您的筋膜枪…"
        confirmTextView.text = AppHolder.getInstance().getString(R.string.cancel)
        confirmTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                this@SearchMacDialogFragment.dismissAllowingStateLoss()

                // The flag is raised before the disconnect call, so it is already set when the BLE
                // manager starts handling the disconnect.
                cancelConnect = true
                BleControlManager.getInstance().disconnect(mac)
            }
        })
    }

    fun connectMac() {
        titleTextView.visibility = View.GONE
        imageView.visibility = View.VISIBLE
        pickerView.visibility = View.GONE
        contentTextView.visibility = View.VISIBLE
        imageView.setImageResource(R.drawable.binding_image)
        contentTextView.text = "正在连接您的筋膜枪…"
        confirmTextView.text = AppHolder.getInstance().getString(R.string.cancel)
        // Unlike bindingMac, cancelling here only dismisses and raises cancelConnect, with no
        // disconnect call.
        confirmTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                this@SearchMacDialogFragment.dismissAllowingStateLoss()
                cancelConnect = true
            }
        })
    }
}
