package com.welrizo.jmq.data.req

/**
 * The status report sent at start; user_id stays 0 when nobody is signed in.
 */
class AppStatus {
    var system: String = ""
    var system_version: String = ""
    var app_version: String = ""
    var phone_name: String = ""
    var network_type: String = ""
    var timestamp: Int = 0
    var user_id: Int = 0
}
