/*
 * Formats an amount in cents as a yuan string, treating null as zero.
 */
package com.renrato.nova.sdk.ext

import java.math.BigDecimal

/**
 * 将「分」转换为「元」字符串
 */
fun Int?.centToAmountStr(withCnySymbol: Boolean): String {
    return this?.toLong().centToAmountStr(withCnySymbol)
}

/**
 * 将「分」转换为「元」字符串
 */
fun Long?.centToAmountStr(withCnySymbol: Boolean): String {
    // 1050 becomes 10.50, then "10.5"; 100 becomes "1".
    val v = (this ?: 0L).toBigDecimal()
        .divide(BigDecimal.valueOf(100L))
        .setScale(2)
        .stripTrailingZeros()
        .toPlainString()
    return if (withCnySymbol) "¥$v" else v
}
