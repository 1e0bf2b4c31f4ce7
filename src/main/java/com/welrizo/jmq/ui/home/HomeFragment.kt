/*
 * Shows the lesson categories from a bundled asset in a vertical list. onCreate reads
 * category.json from the assets and parses it with Gson into a LessonListBean before any view
 * exists. onViewCreated then styles the app bar and hands the parsed category list to the list
 * adapter, so parsing must finish before the view is created. The data is loaded eagerly, and
 * fetchData, the lazy-loading hook, does nothing.
 */
package com.welrizo.jmq.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.welrizo.jmq.AppHolder
import com.welrizo.jmq.R
import com.welrizo.jmq.adpters.ExtendableLessonListAdapter
import com.welrizo.jmq.data.res.LessonListBean
import com.welrizo.jmq.databinding.FragmentHomeBinding
import com.welrizo.jmq.ui.base.BaseLazyFragment
import com.welrizo.jmq.utils.FilesUtils

/**
 * Home tab showing the lesson categories.
 * Use the [HomeFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class HomeFragment : BaseLazyFragment() {
    // the fragment initialization parameters
    private var param1: String? = null
    private var param2: String? = null
    private lateinit var binding: FragmentHomeBinding
    /**
     * Set in onCreate by initData and read in setRecyclerViewAdapter; reading it before onCreate
     * throws because it is lateinit.
     */
    private lateinit var listDetailBean: LessonListBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // newInstance sets no arguments, so both params stay null for fragments created that way.
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
        initData()

    }

    private fun initData() {
        val stringBuilder = FilesUtils.getAssetsFileContent(AppHolder.getInstance(), "category.json")
        // Gson fills LessonListBean fields from matching JSON keys; malformed JSON throws here and
        // onCreate fails.
        val bean: LessonListBean = Gson().fromJson(stringBuilder, LessonListBean::class.java)
        listDetailBean = bean
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // binding has to be assigned here, because onViewCreated accesses recyclerView through it
        // right after this returns.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_home, container, false)
        return binding.root
    }


    override fun fetchData() {
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Gives the shared app bar in this fragment's layout a white background and the home
        // title.
        getView()!!.findViewById<QMUILinearLayout>(R.id.appbarLayout).setBackgroundColor(ContextCompat.getColor(AppHolder.getInstance(), R.color.white_fa))
        getView()!!.findViewById<TextView>(R.id.appBarTitleText).text = AppHolder.getInstance().getText(R.string.title_home)
        setRecyclerViewAdapter()
    }

    private fun setRecyclerViewAdapter() {

        // LinearLayoutManager defaults to vertical orientation, so categories stack top to bottom.
        binding.recyclerView.layoutManager = LinearLayoutManager(AppHolder.getInstance())
        // Receives the category list parsed in onCreate, which must already be set at this point.
        val adapter = ExtendableLessonListAdapter(listDetailBean.category)
        binding.recyclerView.adapter = adapter
    }


    companion object {
        /**
         * Creates a new instance of this fragment.
         */
        @JvmStatic
        fun newInstance() = HomeFragment()
    }
}
