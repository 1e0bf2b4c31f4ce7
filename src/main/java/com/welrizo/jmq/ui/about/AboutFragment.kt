/*
 * Shows the about screen. onCreateView inflates the data-bound layout and keeps its binding, then
 * onViewCreated styles the shared app bar, fills in the version name and wires two text views to
 * open web pages. The app bar views are looked up by id from the root view rather than through the
 * binding. The back image finishes the whole host activity. The view model is fetched in
 * onActivityCreated, which runs after onViewCreated, so onViewCreated must not touch it.
 */
package com.welrizo.jmq.ui.about

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.welrizo.jmq.AppHolder
import com.welrizo.jmq.R
import com.welrizo.jmq.databinding.FragmentAboutBinding
import com.welrizo.jmq.utils.AppUtils
import com.welrizo.jmq.utils.JumpUtils

class AboutFragment : Fragment() {

    companion object {
        fun newInstance(): AboutFragment =
            AboutFragment()
    }

    private lateinit var viewModel: AboutViewModel
    private lateinit var binding: FragmentAboutBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself; attaching here as well would add it twice.
        binding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_about, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(AboutViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The color and the title string are resolved through AppHolder's instance, not through
        // the fragment's own context.
        requireView().findViewById<QMUILinearLayout>(R.id.appbarLayout)
            .setBackgroundColor(ContextCompat.getColor(AppHolder.getInstance(), R.color.white_fa))
        requireView().findViewById<ImageView>(R.id.appBarBackImage).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.appBarBackImage)
            .setImageResource(R.drawable.black_back)
        requireView().findViewById<ImageView>(R.id.appBarBackImage).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<TextView>(R.id.appBarTitleText).text =
            AppHolder.getInstance().getString(R.string.mine_about_us)
        binding.tvVersion.text = AppUtils.getAppVersionName()

        binding.tvTermOfUse.setOnClickListener {
            // context is null once the fragment is detached, and in that case the tap does
            // nothing.
            context?.let { it1 ->
                JumpUtils.startWebViewActivity(it1, "https://www.vendor.example/privacy.html")
            }
        }

        binding.tvTerm.setOnClickListener {
            context?.let { it1 ->
                JumpUtils.startWebViewActivity(it1, "https://www.vendor.example/protocol.html")
            }
        }
    }
}
