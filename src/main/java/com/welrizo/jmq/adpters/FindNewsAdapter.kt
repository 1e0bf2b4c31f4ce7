/*
 * Fills each news row with an article's title, subtitle, author name and thumbnail. Every access
 * is null-safe, so a missing article, author or resource passes null on to setText and
 * ImageUtils.loadImage.
 */
package com.welrizo.jmq.adpters

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welrizo.jmq.R
import com.welrizo.jmq.data.res.ArticlesListData.ArticlesBean
import com.welrizo.jmq.utils.ImageUtils

class FindNewsAdapter(list: List<ArticlesBean>) : BaseQuickAdapter<ArticlesBean, BaseViewHolder>(R.layout.item_find_list, list) {

    override fun convert(helper: BaseViewHolder?, item: ArticlesBean?) {
        helper?.setText(R.id.tv_news_title, item?.title)
        helper?.setText(R.id.tv_news_content, item?.sub_title)
        helper?.setText(R.id.tv_author, item?.author?.name)
        val url = item?.resource?.thumbnail
        ImageUtils.loadImage(url, helper?.getView<ImageView>(R.id.iv_news_image))
    }

}
