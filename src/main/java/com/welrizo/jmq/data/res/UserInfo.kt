package com.welrizo.jmq.data.res

/**
 * Login response body. Only access_token is fixed after construction.
 */
data class UserInfo(var user_id: Int,        // 用户 uid
                    var is_new_user: Int,    // 是否新用户
                    var is_profile_img_exist: Int, // 是否存在自定义头像
                    var nickname: String,    // 昵称
                    val access_token: String) // 访问令牌
