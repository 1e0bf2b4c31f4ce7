/*
 * Requests banner and article data through the Retrofit service and exposes each through one
 * LiveData kept for the ViewModel's life. Every load call starts a new request and returns that
 * same LiveData instance, so observers receive whatever the latest successful response posts. Only
 * onSuccess posts a value.
 */
package com.welrizo.jmq.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.welrizo.jmq.data.res.ArticlesListData
import com.welrizo.jmq.data.res.FindBannerData
import com.welrizo.jmq.net.BaseResultCallBack
import com.welrizo.jmq.net.RetrofitClient
import com.welrizo.jmq.net.RxResultCompat

class FindViewModel : ViewModel() {

   private var bannerData:MutableLiveData<FindBannerData> = MutableLiveData()
   private var articlesListData:MutableLiveData<ArticlesListData> = MutableLiveData()

    fun loadBannerData():LiveData<FindBannerData>?{
        val call =RetrofitClient.service.getBannerData()
        call.compose(RxResultCompat.handleResult())
            .subscribe(object :BaseResultCallBack<FindBannerData>(){
                override fun onSuccess(m: FindBannerData) {
                    // postValue may be called from any thread; the value reaches observers on the
                    // main thread.
                    bannerData.postValue(m)
                }
            })
        return bannerData
    }

    fun loadArticlesData(timestamp:Int,refresh:Boolean):LiveData<ArticlesListData>?{
        // Requests a page of 10 articles, passing the timestamp and refresh flag through
        // unchanged.
        val call =RetrofitClient.service.getThemeArticles("3x",timestamp,10,refresh)
        call.compose(RxResultCompat.handleResult())
            .subscribe(object :BaseResultCallBack<ArticlesListData>(){
                override fun onSuccess(m: ArticlesListData) {
                    articlesListData.postValue(m)
                }
            })
        return articlesListData
    }
}
