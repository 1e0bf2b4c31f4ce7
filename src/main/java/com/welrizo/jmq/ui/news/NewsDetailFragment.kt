/*
 * Shows one article in a web view under a custom app bar that fades in as the page scrolls.
 * newInstance packs the URL and title into arguments, onCreateView inflates the data-bound layout,
 * and onViewCreated wires the back button and scroll listener, then loads the URL with a user_id
 * header; onActivityCreated, which runs later, fetches the view model. At scroll 0 the bar is
 * transparent with a white back icon, a dark status bar and a hidden title; over the first appBarH
 * pixels the white background and grey title move toward opaque.
 */
package com.welrizo.jmq.ui.news

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.webview.QMUIWebView
import com.welrizo.jmq.AppHolder
import com.welrizo.jmq.R
import com.welrizo.jmq.databinding.FragmentNewsDetailBinding
import com.welrizo.jmq.utils.AppPreferences

import java.util.HashMap

import me.jessyan.autosize.utils.ScreenUtils

class NewsDetailFragment : Fragment() {

    private lateinit var viewModel: NewsDetailViewModel
    private lateinit var binding: FragmentNewsDetailBinding
    /**
     * Filled from the "param1" argument in onViewCreated just before it is loaded.
     */
    private var articleUrl: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must be set here, because onViewCreated reads binding.webviewContainer; attachToRoot is
        // false since the fragment manager adds the root itself.
        binding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_news_detail, container, false)
        return binding.root
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this)
            .get(NewsDetailViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The white icon matches the transparent bar at the top of the page; the scroll listener
        // swaps it.
        view.findViewById<ImageView>(R.id.appBarBackImage).visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.appBarBackImage).setImageResource(R.drawable.white_back)
        view.findViewById<ImageView>(R.id.appBarBackImage).setOnClickListener {
            activity?.finish()
        }
        // Fade distance in pixels: half the first value of the screen size, but never below 225,
        // so 1080 gives 540 while 400 gives 200, which is raised to 225.
        val appBarH = (ScreenUtils.getScreenSize(AppHolder.getContext())[0] * 0.5f).coerceAtLeast(
            225f
        )
        binding.webviewContainer.setCustomOnScrollChangeListener(object :
            QMUIWebView.OnScrollChangeListener {
            override fun onScrollChange(
                v: WebView?,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // Only positions inside the fade distance change the bar; further down, the bar
                // keeps the last state it was given.
                if (scrollY <= appBarH) {
                    view.findViewById<ImageView>(R.id.appBarBackImage)
                        .setImageResource(R.drawable.black_back)
                    // This works out to scrollY / appBarH: with appBarH 540 and scrollY 270 the
                    // alpha is 0.5, so the colours below get 127 out of 255.
                    val alpha = 1 - ((appBarH - scrollY) / appBarH).coerceAtLeast(0f)
                    view.findViewById<TextView>(R.id.appBarTitleText).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.appBarTitleText)
                        .setTextColor(
                            Color.argb(
                                (alpha * 255).toInt(),
                                51, 51, 51
                            )
                        )
                    view.findViewById<QMUILinearLayout>(R.id.appbarLayout)
                        .setBackgroundColor(
                            Color.argb(
                                (alpha * 255).toInt(),
                                255, 255, 255
                            )
                        )
                    // Dark status bar icons suit the bar as it turns white.
                    QMUIStatusBarHelper.setStatusBarLightMode(activity)
                    //如果在顶部则显示白色返回键
                    if (scrollY == 0) {
                        view.findViewById<ImageView>(R.id.appBarBackImage)
                            .setImageResource(R.drawable.white_back)
                        // At exactly 0 the alpha is 0 and the background is already transparent,
                        // so only the icon, the status bar and the title need restoring.
                        QMUIStatusBarHelper.setStatusBarDarkMode(activity)
                        view.findViewById<TextView>(R.id.appBarTitleText).visibility = View.INVISIBLE
                    }
                }
            }

        })
        // The stored user id is sent as text, so it is "0" when no user has been saved.
        val header = HashMap<String, String>()
        header["user_id"] = "" + AppPreferences.getUserId()
        articleUrl = arguments?.getString("param1")
        val newsTitle = arguments?.getString("param3")
        view.findViewById<TextView>(R.id.appBarTitleText).setText(newsTitle)
        // Hidden at first because the page opens at the top; the scroll listener shows it.
        view.findViewById<TextView>(R.id.appBarTitleText).visibility = View.INVISIBLE
        binding.webviewContainer.loadUrl(articleUrl, header)
    }

    companion object {
        @JvmStatic
        fun newInstance(url: String, articleId: Long, title: String) =
            NewsDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", url)
                    putString("param3", title)
                }
            }
    }
}
