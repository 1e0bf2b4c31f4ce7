package com.welrizo.jmq.data.res

/** person/records parsed without its rows; nothing in it is read. */
class NetRecordInfo
