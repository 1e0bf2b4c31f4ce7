package com.welrizo.jmq.data.res

/** record/insert's data; nothing in it is read. */
class RecordResponse
