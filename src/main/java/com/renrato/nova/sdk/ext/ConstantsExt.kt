package com.renrato.nova.sdk.ext

import com.renrato.nova.sdk.constants.annotations.BizLogicalValue
import com.renrato.nova.sdk.constants.annotations.BoolValue

/**
 * 是否为true,通常代表肯定的标识，值为1
 */
fun Int?.isTrueVal(): Boolean = this != null && this == BoolValue.True

/**
 * 是否为false，通常代表否定的标识，值不为1
 */
fun Int?.isFalseVal(): Boolean = this == null || this != BoolValue.True

/**
 * 是否为true,通常代表肯定的标识，值为1
 */
fun Int?.isBizYesVal(): Boolean = this != null && this == BizLogicalValue.BizYesVal

/**
 * 是否为否定,通常代表否定的标识，值为2
 */
fun Int?.isBizNoVal(): Boolean = this != null && this == BizLogicalValue.BizNoVal
