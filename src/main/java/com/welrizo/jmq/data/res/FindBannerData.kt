/*
 * Banner reply: a theme number and banners, each with an image url, a target url and a title.
 */
package com.welrizo.jmq.data.res

data class FindBannerData(var theme: Int, var banners: List<BannersBean>) {
    data class BannersBean(var resource: ResourceBean, var target_url: String, var title: String)

    data class ResourceBean(var url: String)
}
