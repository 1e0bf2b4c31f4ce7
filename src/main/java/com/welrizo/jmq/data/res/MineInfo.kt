package com.welrizo.jmq.data.res

/** person/home's data; nothing in it is read. */
class MineInfo
