/*
 * Shows the user's profile page (nickname, gender icon, ID and avatar), with rows that open the
 * history, fascia, settings and about screens or a customer-contact dialog. Fetched profile data
 * goes from MineViewModel's LiveData into AppPreferences. refreshUI then redraws only from
 * AppPreferences, never from the fetched bean, so onResume can show the stored values before any
 * request returns. The view model is created in onActivityCreated and must exist before fetchData
 * uses it.
 */
package com.welrizo.jmq.ui.home

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.welrizo.jmq.AppHolder
import com.welrizo.jmq.R
import com.welrizo.jmq.data.res.SettingBean
import com.welrizo.jmq.databinding.FragmentMineBinding
import com.welrizo.jmq.ui.base.BaseLazyFragment
import com.welrizo.jmq.ui.dialog.TwoBtnDialogFragment
import com.welrizo.jmq.utils.AppPreferences
import com.welrizo.jmq.utils.DialogUtil
import com.welrizo.jmq.utils.ImageUtils
import com.welrizo.jmq.utils.JumpUtils
import com.welrizo.jmq.utils.ToastUtils

class MineFragment : BaseLazyFragment() {

    private lateinit var  binding  : FragmentMineBinding
    private lateinit var viewModel: MineViewModel
    /**
     * Holds the dialog built last; both button listeners read this field when clicked, so they
     * dismiss that same instance.
     */
    private lateinit var twoBtnDialogFragment: TwoBtnDialogFragment
    /**
     * Each call adds an observer tied to this fragment's lifecycle, so delivery stops once the
     * fragment is destroyed; if loadUserInfo returned null, nothing would be observed.
     */
    override fun fetchData() {
        viewModel.loadUserInfo()?.observe(this,
            Observer<SettingBean> { bean ->
                AppPreferences.saveNickName(bean.nickname)
                AppPreferences.saveGender(bean.sex)
                AppPreferences.saveBirth(bean.birthday)
                AppPreferences.saveUserId(bean.user_id)
                refreshUI()
            })
    }

    private  fun  refreshUI(){
        binding.tvNikeName.text = AppPreferences.getNickName()
        // A gender of "1" picks woman_select and "0" picks man_select; any other value leaves the
        // image the view already had.
        if(AppPreferences.getGender().equals("1")){
            binding.ivGender.setImageResource(R.drawable.woman_select)
        }else if(AppPreferences.getGender().equals("0")){
            binding.ivGender.setImageResource(R.drawable.man_select)
        }
        // For example, a stored user id of 42 is shown as "ID:42".
        binding.tvUserId.text = "ID:"+AppPreferences.getUserId()

        // The avatar is looked up by the user id turned into a string.
        ImageUtils.showUserAvatarWithOSS(AppPreferences.getUserId().toString(),
            binding.profileImage
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_mine,container,false)
        return  binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoped to this fragment, so the same instance survives configuration changes; fetchData
        // would throw on the lateinit field if it ran before this line.
        viewModel = ViewModelProviders.of(this).get(MineViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.layoutContactCustomer.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showCustomerDialog()
            }

        })
        binding.layoutHistory.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // context is null once the fragment is detached, so the check keeps the following
                // !! from throwing.
                if (context!=null) {
                    JumpUtils.startToHistoryActivity(context!!)
                }
            }

        })
        binding.layoutFascia.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (context!=null) {
                    JumpUtils.startToFasciaActivity(context!!)
                }
            }

        })
        binding.layoutSetting.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (context!=null) {
                    JumpUtils.startToSettingActivity(context!!)
                }
            }

        })
        binding.layoutAbout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
               if (context!=null) {
                  JumpUtils.startToAboutActivity(context!!)
               }

            }

        })
        // Tapping the header opens the same settings screen as layoutSetting.
        binding.headInfoLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (context!=null) {
                    JumpUtils.startToSettingActivity(context!!)
                }
            }

        })
    }

    private fun showCustomerDialog(){
        // isAdded keeps activity!! at the end of this method from throwing when the fragment is
        // detached.
        if (isAdded){
            val  title = AppHolder.getInstance().getString(R.string.mine_contact_customer)
            val  content = AppHolder.getInstance().getString(R.string.customer_content)
            val  confirm = AppHolder.getInstance().getString(R.string.copy)
            val  cancel = AppHolder.getInstance().getString(R.string.cancel)
            // The confirm button copies a fixed plain-text string to the clipboard, shows a short
            // toast and dismisses; cancel only dismisses. dismissAllowingStateLoss does not throw
            // if the activity state has already been saved.
            twoBtnDialogFragment = TwoBtnDialogFragment.newInstance(title,content,confirm,cancel,View.OnClickListener {
                val clipboard = AppHolder.getInstance().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Label", "jmq-product")
                clipboard.primaryClip = clip
                ToastUtils.showShort("复制成功")
                twoBtnDialogFragment.dismissAllowingStateLoss()
            },View.OnClickListener {
                twoBtnDialogFragment.dismissAllowingStateLoss()
            })

            // The dialog's class name serves as its fragment tag.
            DialogUtil.showDialogFragment(twoBtnDialogFragment,activity!!,twoBtnDialogFragment.javaClass.simpleName)
        }
    }
    override fun onResume() {
        super.onResume()

        // Redraws from stored preferences on every resume, so values saved while another screen
        // was in front appear on return.
        refreshUI()
    }

    companion object{
        fun newInstance(): MineFragment{
            return MineFragment()
        }
    }

}
