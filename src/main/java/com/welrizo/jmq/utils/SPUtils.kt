/*
 * Wraps one private SharedPreferences file, chosen by name, with typed put and get calls.
 * getInstance builds a new wrapper on each call, but the platform returns the same preferences
 * object for a given name, so all wrappers for one name share data.
 */
package com.welrizo.jmq.utils

import android.content.Context
import android.content.SharedPreferences
import com.welrizo.jmq.AppHolder

/**
 * One SharedPreferences file per name.
 */
class SPUtils private constructor(name: String) {

    private val sp: SharedPreferences = AppHolder.getContext().getSharedPreferences(name, Context.MODE_PRIVATE)

    companion object {
        fun getInstance(name: String): SPUtils = SPUtils(name)
    }

    /**
     * apply updates memory at once and writes to disk in the background. A following get sees the
     * value, but a process crash right after may lose it.
     */
    fun put(key: String, value: String) = sp.edit().putString(key, value).apply()

    fun put(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    fun put(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    /**
     * getString returns null if null was stored under the key; the default is returned in that
     * case.
     */
    fun getString(key: String, defaultValue: String): String = sp.getString(key, defaultValue) ?: defaultValue

    /**
     * Reading a key that holds a value of another type throws ClassCastException.
     */
    fun getInt(key: String, defaultValue: Int): Int = sp.getInt(key, defaultValue)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = sp.getBoolean(key, defaultValue)

    fun clear() = sp.edit().clear().apply()
}
