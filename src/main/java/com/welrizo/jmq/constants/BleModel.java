package com.welrizo.jmq.constants;

/** Control modes of the massage gun's 0x03 frame. */
public enum BleModel {
    PAUSE, STOP, SEARCH
}
