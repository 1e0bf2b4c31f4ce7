package com.welrizo.jmq.data.res

/**
 * WeChat's user info; headimgurl is the avatar's address.
 */
data class WeChatInfoBean(var openid: String, var nickname: String, var headimgurl: String)
