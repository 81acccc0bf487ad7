// Stand-in for the unpublished com.fshows.android.stark foundation library: int preferences kept in
// SharedPreferences.
package com.fshows.android.stark.utils

import android.content.Context
import android.content.SharedPreferences

object Prefs {
    private lateinit var preferences: SharedPreferences

    internal fun init(context: Context) {
        preferences = context.getSharedPreferences("fs_foundation_prefs", Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getIntPreference(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    @JvmStatic
    fun addIntPreference(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }
}
