package com.welrizo.jmq.oss;

import com.welrizo.jmq.constants.Constants;
import com.welrizo.jmq.net.NetConstants;

import java.io.File;

public class OssConstants {
    public static final String BUCKET_NAME = "jmq";
    static final String ACCESS_KEY_ID = "YOUR_OSS_ACCESS_KEY_ID";
    static final String ACCESS_KEY_SECRET = "YOUR_OSS_ACCESS_KEY_SECRET";
    private static final String ENDPOINT = "https://oss-cn-hangzhou.aliyuncs.com/";
    private static final String USER_IMAGE_FOLDER = "user/image/";

    static String getEndpoint() {
        return NetConstants.server(ENDPOINT).replaceAll("/$", "");
    }

    /** The object key of a user's avatar, e.g. "user/image/42.jpg". */
    public static String getUserImageKey(String userId) {
        return USER_IMAGE_FOLDER + userId + ".jpg";
    }

    /** Where a downloaded avatar is kept: the same file the app saves its own avatar to. */
    public static File getUserImageOriginalFile(String userId) {
        return new File(Constants.PREVIEW_PATH + userId);
    }
}
