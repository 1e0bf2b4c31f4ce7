/*
 * Generic counterpart of BaseIntResult, carrying a payload of any type T.
 */
package com.welrizo.jmq.data.res

data class BaseResult<T>(
    var resultCode: String,
    var resultMsg: String,
    var data : T
)
