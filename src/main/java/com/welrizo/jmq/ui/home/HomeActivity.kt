/*
 * Hosts the app's three main tabs in a ViewPager linked to a TabLayout whose tabs show only icons,
 * and binds to BleConnectService through the application context for as long as the activity
 * lives. Each time the activity resumes it checks the stored user token. With no token it opens
 * login and finishes. Otherwise it cancels the queued BLE reads and tries to reconnect to the
 * saved machine. Reconnecting first asks the user to switch Bluetooth on when it is off, and
 * connects only when a MAC is saved and that device is not already connected.
 */
package com.welrizo.jmq.ui.home

import android.bluetooth.BluetoothProfile
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.inuker.bluetooth.library.connect.response.BleReadResponse
import com.welrizo.jmq.AppHolder
import com.welrizo.jmq.R
import com.welrizo.jmq.ble.BleControlHolder
import com.welrizo.jmq.ble.BleControlManager
import com.welrizo.jmq.databinding.ActivityHomeBinding
import com.welrizo.jmq.services.BleConnectService
import com.welrizo.jmq.ui.base.BaseActivity
import com.welrizo.jmq.ui.dialog.TwoBtnDialogFragment
import com.welrizo.jmq.utils.AppPreferences
import com.welrizo.jmq.utils.DialogUtil
import com.welrizo.jmq.utils.JumpUtils

class HomeActivity : BaseActivity(), ServiceConnection {
    private lateinit var mNoScrollViewPager: ViewPager
    private lateinit var mFragment: Fragment
    /**
     * Tab icons are indexed by tab position, so their order must match getItem: 0 is home, 1 is
     * find and 2 is mine.
     */
    private val imageArray = arrayOf(R.drawable.tab_icon_home, R.drawable.tab_icon_find, R.drawable.tab_icon_mine)

    /**
     * Builds a new fragment for each position the pager requests, and mFragment keeps only the one
     * built last.
     */
    private val mFragmentPagerAdapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT) {


        override fun getItem(position: Int): Fragment {

            when (position) {
                0 -> {
                    mFragment = HomeFragment.newInstance()
                }
                1 -> {
                    mFragment = FindFragment.newInstance()
                }
                2 -> {
                    mFragment = MineFragment.newInstance()
                }

            }

            return mFragment
        }

        override fun getCount(): Int {
            // Must equal the size of imageArray, because onCreate loops over tabCount and indexes
            // imageArray with each tab index.
            return 3
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding: ActivityHomeBinding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_home
        )

        mNoScrollViewPager = findViewById(R.id.view_pager)
        mNoScrollViewPager.adapter = mFragmentPagerAdapter
        // setupWithViewPager creates one tab per adapter page, so the custom tab views can only be
        // attached after this call.
        binding.tabLayout.setupWithViewPager(mNoScrollViewPager)

        binding.tabLayout.tabMode = TabLayout.MODE_FIXED
        for (i in 0 until binding.tabLayout.tabCount) {
            val customTabItemView = getCustomTabItemView(i)
            binding.tabLayout.getTabAt(i)?.customView = customTabItemView
        }

        // With three pages, a limit of 3 keeps every tab's fragment alive instead of destroying
        // the ones off screen.
        mNoScrollViewPager.offscreenPageLimit = 3

        // BIND_AUTO_CREATE creates the service if needed and keeps it alive while bound; the
        // connection callbacks below do nothing with the binder.
        AppHolder.getContext().bindService(Intent(AppHolder.getContext(), BleConnectService::class.java), this, Context.BIND_AUTO_CREATE)

    }


    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a token cleared while the activity was in the background sends
        // the user to login on return.
        if (AppPreferences.getUserToken().isEmpty()) {
            JumpUtils.startToLoginActivity(this)
            finish()
        } else {
            // Pending reads are dropped before a new connection attempt is made.
            BleControlHolder.cancelReadQueue()
            connectBle()
        }
    }


    private fun getCustomTabItemView(position: Int): View? {
        // With a null parent, the root layout parameters of tab_item_view are not applied; the tab
        // gives the view its own.
        val view = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null)
        val imageView = view!!.findViewById<ImageView>(R.id.iv_tab_item)
        imageView!!.setImageResource(imageArray[position])
        return view
    }


    private fun connectBle() {
        val ble = BleControlManager.getInstance()
        // When Bluetooth is off, only the dialog is shown and nothing connects now; the attempt is
        // repeated on the next onResume, for example after returning from the system prompt.
        if (!ble.isBluetoothOpened) {
            val okText = AppHolder.getInstance()!!.getString(R.string.confirm)
            val noText = AppHolder.getInstance()!!.getString(R.string.cancel)
            val dialogFragment = TwoBtnDialogFragment.newInstance(
                "提示",
                "开启蓝牙才能开始课程,是否开启?",
                okText,
                noText,
                {
                    BleControlManager.getInstance().openBluetooth()
                },
                null
            )
            DialogUtil.showDialogFragment(dialogFragment, this, dialogFragment.javaClass.simpleName)
        } else {
            // Nothing happens when no MAC is saved; any status other than STATE_CONNECTED,
            // including connecting, leads to a new connect request.
            if (!TextUtils.isEmpty(AppPreferences.getMachineMac())) {
                if (BleControlManager.getInstance()
                        .getConnectStatus(AppPreferences.getMachineMac()) !=
                    BluetoothProfile.STATE_CONNECTED
                ) {
                    BleControlHolder.connectBleWithMac(BleReadResponse { _, _ ->
                        runOnUiThread {
                        }
                    })
                }
            }
        }
    }


    override fun onDestroy() {
        // Bound through the application context in onCreate, so it is unbound here.
        AppHolder.getContext().unbindService(this)
        super.onDestroy()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
    }

}
