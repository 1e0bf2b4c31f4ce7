/*
 * Article list reply; author and resource are nullable, so readers must handle articles with no
 * author or thumbnail.
 */
package com.welrizo.jmq.data.res

data class ArticlesListData(var articles: List<ArticlesBean>) {
    data class ArticlesBean(
        var id: Long,
        var title: String,
        var sub_title: String,
        var author: AuthorBean?,
        var resource: ResourceBean?
    )

    data class AuthorBean(var name: String)

    data class ResourceBean(var thumbnail: String)
}
