/*
 * Gson-based conversion between objects and JSON text, with null or empty input yielding null.
 */
package com.renrato.nova.sdk.ext

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

const val defaultJson = "{}"

/**
 * 将对象转换为json字符串
 */
fun Any?.toJsonString(): String = Gson().toJson(this)

/**
 * 将json字符串转换为对象
 */
inline fun <reified T> String?.asObject(): T? =
    when {
        isNullOrEmpty() -> null
        else -> Gson().fromJson(this, T::class.java)
    }

/**
 * 将json字符串转换为对象
 */
inline fun <reified T> String?.asGenericObject(): T? =
    when {
        // The anonymous TypeToken keeps full generics such as List<User>, which the erased
        // T::class.java in asObject cannot.
        isNullOrEmpty() -> null
        else -> Gson().fromJson(this, object : TypeToken<T>() {}.type)
    }
