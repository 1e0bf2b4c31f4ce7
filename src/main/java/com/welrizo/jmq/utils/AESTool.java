package com.welrizo.jmq.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密工具类
 *
 */

public class AESTool {
    /*加密用的Key 可以用26个字母和数字组成，最好不要用保留字符*/
    private static byte[] AES_KEY = new byte[]{
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    /**
     * 加密
     * @param data ： 明文
     * @return ： 密文，失败时为null
     */
    public static byte[] encrypt(byte[] data) {
        try {
            return encrypt(AES_KEY, data);
        }catch (Exception e){
            CoreUtils.Companion.sendException(e);
            return null;
        }
    }

    /**
     * 加密
     * @param key ： 秘钥
     * @param data ： 将加密的数据
     * @return ： 加密后的数据
     * @throws Exception ： 加密时可能出现的异常
     */
    private static byte[] encrypt(byte[] key, byte[] data) throws Exception {
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");// 创建密码器
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);// 初始化
        return cipher.doFinal(data);
    }

    /**
     * 解密
     * @param key ： 秘钥
     * @param data ： 将解密的数据
     * @return ： 解密后的数据
     * @throws Exception ： 解密时可能出现的异常
     */
    private static byte[] decrypt(byte[] key, byte[] data) throws Exception {
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");// 创建密码器
        cipher.init(Cipher.DECRYPT_MODE, secretKey);// 初始化
        return cipher.doFinal(data);
    }
}
