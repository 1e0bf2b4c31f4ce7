package com.welrizo.jmq.ble.constants;

import com.welrizo.jmq.constants.Constants;

import java.util.UUID;

public class BleConstants {
    public static final UUID SERVICE_UUID_JMQ = Constants.SERVICE_UUID_JMQ;
    public static final UUID SERVICE_UUID_JMQ_WRITE_COMMAND = Constants.SERVICE_UUID_JMQ_WRITE_COMMAND;
    public static final UUID SERVICE_UUID_JMQ_CONTROL_COMMAND = Constants.SERVICE_UUID_JMQ_CONTROL_COMMAND;
    public static final UUID SERVICE_UUID_JMQ_READ_DATA = Constants.SERVICE_UUID_JMQ_READ_DATA;
    /** The standard Heart Rate Measurement characteristic. */
    public static final UUID UUID_HEART_RATE_MONITOR_CHARACTERISTIC = UUID.fromString("00002A37-0000-1000-8000-00805F9B34FB");
    /** The standard Client Characteristic Configuration descriptor, written to turn notifications on. */
    public static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    /** Handshake written to the band once it is connected. */
    public static final byte[] COMMAND_CONNECTION_PROTECT_MODEL2 = {0x55};
}
