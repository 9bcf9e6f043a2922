/*
 * A single wrapper around the private shortplay preferences file. init must run before any read or
 * write, and App.onCreate calls it.
 */
package com.ralvemex.shortplay.utils

import android.content.Context
import android.content.SharedPreferences

class SpHelper private constructor() {

    private lateinit var sp: SharedPreferences

    fun init(context: Context) {
        sp = context.getSharedPreferences("shortplay", Context.MODE_PRIVATE)
    }

    fun getInt(key: String, def: Int) = sp.getInt(key, def)
    /**
     * apply updates memory at once and writes to disk in the background.
     */
    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()
    /**
     * Absent keys read as an empty string, never as null.
     */
    fun getString(key: String) = sp.getString(key, "") ?: ""
    fun getBoolean(key: String) = sp.getBoolean(key, false)
    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    companion object {
        private val instance = SpHelper()
        fun getInstance() = instance
    }
}
