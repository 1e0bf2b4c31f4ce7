/*
 * Shows the discovery screen: an auto-playing image banner inside a header view above a list of
 * articles, both fed by LiveData from FindViewModel. onCreateView inflates the binding and header
 * and wires pull-to-refresh to fetchData, and onActivityCreated obtains the view model, so both
 * must have run before fetchData. When banner data arrives, the banner is rebuilt and the article
 * request is started. The article observer creates the adapter once, with the header attached, and
 * afterwards only swaps its data. Taps on a banner page or a list row open a news detail screen
 * through JumpUtils with that entry's target or id and its title.
 */
package com.welrizo.jmq.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welrizo.jmq.AppHolder
import com.welrizo.jmq.R
import com.welrizo.jmq.adpters.FindNewsAdapter
import com.welrizo.jmq.data.res.ArticlesListData
import com.welrizo.jmq.data.res.FindBannerData
import com.welrizo.jmq.databinding.FragmentFindBinding
import com.welrizo.jmq.ui.base.BaseLazyFragment
import com.welrizo.jmq.utils.GlideImageLoader
import com.welrizo.jmq.utils.JumpUtils
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener

/**
 * 发现
 */

class FindFragment : BaseLazyFragment() {


    private lateinit var binding: FragmentFindBinding

    private lateinit var viewModel: FindViewModel

    /**
     * 项目集合
     */
    var findNewsAdapter: FindNewsAdapter? = null
    private lateinit var headView: View
    private lateinit var banner: Banner
    /**
     * Image URLs handed to the banner; cleared and refilled on every banner load so repeated
     * fetches do not pile up entries.
     */
    private val imageUrlList: MutableList<String> = ArrayList()
    private var themes: Int = 0


    override fun fetchData() {

        viewModel.loadBannerData()?.observe(this, object : Observer<FindBannerData> {
            override fun onChanged(data: FindBannerData?) {

                data?.apply {
                    themes = theme
                    setBannerData(banners)
                    // Articles are requested only once banner data has arrived, and again each
                    // time it changes.
                    loadArticlesData()
                }

            }
        })

        binding.refreshLayout.isRefreshing = false
    }

    private fun setBannerData(banners: List<FindBannerData.BannersBean>) {
        /**
         * 收集banner图片
         */
        imageUrlList.clear()
        banners.forEach {
            imageUrlList.add(it.resource.url)
        }
        initBanner()

        // The listener captures this call's banners list, so a click position indexes the same
        // list whose URLs were just loaded into the banner.
        banner.setOnBannerListener(object : OnBannerListener {
            override fun OnBannerClick(position: Int) {
                JumpUtils.startNewsDetailActivity(
                    context!!,
                    banners[position].target_url,
                    banners[position].title
                )
            }
        })
    }

    private fun loadArticlesData() {
        viewModel.loadArticlesData(timestamp = 0, refresh = false)
            ?.observe(this, object : Observer<ArticlesListData> {
                override fun onChanged(data: ArticlesListData?) {
                    // Uses the application context from AppHolder, and a new layout manager is set
                    // on every emission.
                    binding.recyclerView.layoutManager =
                        LinearLayoutManager(AppHolder.getInstance())
                    // The header is added only when the adapter is first built, so later refreshes
                    // do not attach it a second time.
                    if (findNewsAdapter == null) {
                        findNewsAdapter = FindNewsAdapter(data!!.articles)
                        binding.recyclerView.adapter = findNewsAdapter
                        findNewsAdapter!!.addHeaderView(headView)
                    } else {
                        // Replaces the adapter's whole article list with the new page.
                        findNewsAdapter?.setNewData(data!!.articles)
                    }
                    // Reassigned on each emission so the click handler reads from the latest data
                    // object.
                    findNewsAdapter?.onItemClickListener =
                        object : BaseQuickAdapter.OnItemClickListener {
                            override fun onItemClick(
                                adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                                view: View?,
                                position: Int
                            ) {
                                JumpUtils.startNewsDetailActivity(
                                    context!!,
                                    data!!.articles[position].id,
                                    data.articles[position].title
                                )
                            }

                        }
                }

            })


    }

    private fun initBanner() {
        // Indicator style and gravity are given as numeric BannerConfig values
        banner.setBannerStyle(1)
        banner.setIndicatorGravity(7)
        banner.setImageLoader(GlideImageLoader())
        banner.setImages(imageUrlList)
        banner.isAutoPlay(true)
        // Pages advance every 3000 ms, that is every three seconds, while auto-play is on.
        banner.setDelayTime(3000)
        // Called after the images and loader are set, so the banner starts with the current URL
        // list.
        banner.start()
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the same view model and its LiveData outlive view
        // recreation; fetchData depends on it being set.
        viewModel =
            ViewModelProviders.of(this)
                .get(FindViewModel::class.java)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_find, container, false
        )
        // A pull-to-refresh gesture reruns the full banner-then-articles load.
        binding.refreshLayout.setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                fetchData()
            }
        })

        // Inflated with no parent so it stays detached until the adapter adds it as a header.
        headView = layoutInflater.inflate(R.layout.item_head_view, null)
        banner = headView.findViewById(R.id.banner)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title view belongs to the fragment's inflated layout, which requireView returns once
        // onCreateView has finished.
        requireView().findViewById<TextView>(R.id.appBarTitleText).text =
            AppHolder.getInstance()!!.getText(R.string.title_find)
    }

    companion object {
        fun newInstance(): FindFragment {
            return FindFragment()
        }
    }


}
