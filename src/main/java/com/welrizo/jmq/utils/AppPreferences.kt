/*
 * Wraps one SPUtils store named "JMQ_SP" behind typed getters and setters for user identity,
 * profile, tokens, resource versions and an AES flag. Each call fetches the store through
 * SPUtils.getInstance(SP_NAME) and reads or writes a single key, so there is no cached state in
 * this class. Getters pass a fixed default that is returned when the key has not been saved.
 * clearSP wipes every key at once.
 */
package com.welrizo.jmq.utils

import com.google.gson.Gson
import com.welrizo.jmq.data.res.AccessTokenBean

class AppPreferences {

    companion object {
        /**
         * These strings are the names stored on disk; renaming one loses values already saved
         * under the old name.
         */
        private const val SP_NAME = "JMQ_SP"
        private const val USER_ID = "user_id"
        private const val TOKEN = "token"
        /**
         * The stored key is spelled "nike_name", and changing it would orphan existing nicknames.
         */
        private const val NIKE_NAME = "nike_name"
        private const val GENDER = "gender"
        private const val BIRTH = "Birth"// 1990-01-01
        private const val ACCESS_TOKEN = "access_token"
        private const val MACHINE_MAC = "MACHINE_MAC"

        private const val RESOURCE_VERSION = "resource_version"
        private const val RESOURCE_IMAGE_VERSION = "resource_image_version"

        private const val USE_AES_TOOLS = "use_aes_tools"

        /**
         * Removes every key, including the id, the token and the versions, after which each getter
         * returns its default: getUserId 0, getGender "2", getBirth "1990-01-01".
         */
        fun clearSP() {
            SPUtils.getInstance(SP_NAME).clear()
        }

        fun saveMachineMac(mac: String) {
            SPUtils.getInstance(SP_NAME).put(MACHINE_MAC, mac)
        }

        fun getMachineMac(): String {
            return SPUtils.getInstance(SP_NAME).getString(MACHINE_MAC, "")
        }

        /**
         * Same value with the colons stripped, so "AA:BB:CC" becomes "AABBCC"; it is empty when
         * nothing has been saved.
         */
        fun getMachineStringMac(): String {
            return SPUtils.getInstance(SP_NAME).getString(MACHINE_MAC, "").replace(":","")
        }

        fun saveUserId(userId: Int) {
            SPUtils.getInstance(SP_NAME).put(USER_ID, userId)
        }

        /**
         * 0 when no user is saved; callers turn it into text, which gives "jmq-0" in
         * SettingViewModel and a user_id header of "0" in NewsDetailFragment.
         */
        fun getUserId(): Int {
            return SPUtils.getInstance(SP_NAME).getInt(USER_ID, 0)
        }

        fun getUserToken(): String {
            return SPUtils.getInstance(SP_NAME).getString(TOKEN, "")
        }

        fun saveUserToken(token: String) {
            SPUtils.getInstance(SP_NAME).put(TOKEN, token)
        }

        fun getNickName(): String {
            return SPUtils.getInstance(SP_NAME).getString(NIKE_NAME, "")
        }

        fun saveNickName(name: String) {
            SPUtils.getInstance(SP_NAME).put(NIKE_NAME, name)
        }

        fun getGender(): String {
            return SPUtils.getInstance(SP_NAME).getString(GENDER, "2")
        }

        fun saveGender(gender: String) {
            SPUtils.getInstance(SP_NAME).put(GENDER, gender)
        }

        /**
         * The default uses the same year-month-day pattern that DataUtils.getTime produces.
         */
        fun getBirth(): String {
            return SPUtils.getInstance(SP_NAME).getString(BIRTH, "1990-01-01")
        }

        fun saveBirth(birth: String) {
            SPUtils.getInstance(SP_NAME).put(BIRTH, birth)
        }

        /**
         * The bean is stored as Gson JSON text under "access_token"; nothing in this class reads
         * it back.
         */
        fun saveWeChatAccessTokenBean(accessToken: AccessTokenBean) {
            val json = Gson().toJson(accessToken)
            SPUtils.getInstance(SP_NAME).put(ACCESS_TOKEN, json)
        }

        /**
         * Both resource versions read 0 until a version has been saved.
         */
        fun getResourceVersion(): Int {
            return SPUtils.getInstance(SP_NAME).getInt(RESOURCE_VERSION, 0)
        }

        fun saveResourceVersion(version: Int) {
            SPUtils.getInstance(SP_NAME).put(RESOURCE_VERSION, version)
        }

        fun getResourceImageVersion(): Int {
            return SPUtils.getInstance(SP_NAME).getInt(RESOURCE_IMAGE_VERSION, 0)
        }

        fun saveResourceImageVersion(version: Int) {
            SPUtils.getInstance(SP_NAME).put(RESOURCE_IMAGE_VERSION, version)
        }

        fun saveIsUseAES(used: Boolean) {
            SPUtils.getInstance(SP_NAME).put(USE_AES_TOOLS, used)
        }

        /**
         * false until saveIsUseAES stores a value.
         */
        fun isAESUsed(): Boolean {
            return SPUtils.getInstance(SP_NAME).getBoolean(USE_AES_TOOLS, false)
        }
    }

}
