package com.welrizo.jmq.constants;

import com.welrizo.jmq.AppHolder;

import java.io.File;
import java.util.UUID;

public class Constants {
    /** Downloaded resources: the json files and the images unpacked over the bundled assets. */
    public static final String ASSETS_FOLDER_PATH = AppHolder.getInstance().getFilesDir() + "/resource/json/";
    public static final String ASSETS_IMAGE_FOLDER_PATH = AppHolder.getInstance().getFilesDir() + "/resource/image/";
    /** Local avatars, saved under the user id. */
    public static final String PREVIEW_PATH = AppHolder.getInstance().getFilesDir() + "/preview/";

    static {
        new File(PREVIEW_PATH).mkdirs();
    }

    public static final UUID SERVICE_UUID_JMQ = UUID.fromString("E54EAA30-371B-476C-99A3-74D267E3EDAE");
    public static final UUID SERVICE_UUID_JMQ_WRITE_COMMAND = UUID.fromString("E54EAA31-371B-476C-99A3-74D267E3EDAE");
    public static final UUID SERVICE_UUID_JMQ_CONTROL_COMMAND = UUID.fromString("E54EAA32-371B-476C-99A3-74D267E3EDAE");
    public static final UUID SERVICE_UUID_JMQ_READ_DATA = UUID.fromString("E54EAA35-371B-476C-99A3-74D267E3EDAE");
    /** The standard Device Information service and its Software Revision String. */
    public static final UUID SERVICE_UUID_DEVICE_INFO = UUID.fromString("0000180A-0000-1000-8000-00805F9B34FB");
    public static final UUID SERVICE_UUID_DEVICE_SOFTWARE_VERSION_CHARACTER = UUID.fromString("00002A28-0000-1000-8000-00805F9B34FB");
}
