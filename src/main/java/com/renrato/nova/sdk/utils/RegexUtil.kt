/*
 * Checks strings against regular expressions, including two phone-number patterns that start with
 * 1.
 */
package com.renrato.nova.sdk.utils

import com.renrato.nova.sdk.ext.nullToEmpty
import java.util.regex.Pattern

object RegexUtil {
    /**
     * Exactly 11 digits, a 1 followed by ten more.
     */
    private const val phoneNumberRegex = "^1[0-9]{10}$"
    /**
     * Accepts any prefix of such a number, from 1 alone up to 11 digits, so partial input passes
     * while it is being typed.
     */
    private const val inputPhoneNumberRegex = "^1[0-9]{0,10}$"

    fun match(pattern: Pattern, input: String): Boolean {
        // matches() requires the entire input to fit the pattern, not just a part of it.
        return pattern.matcher(input).matches()
    }

    fun match(regex: String, input: String): Boolean {
        // The regex is compiled again on every call.
        val pattern = Pattern.compile(regex)
        return match(pattern, input)
    }

    /**
     * An empty string fails both phone patterns because each one requires a leading 1.
     */
    fun isPhoneNumber(input: String?): Boolean  = match(phoneNumberRegex, input.nullToEmpty())

    fun isInputPhoneNumber(input: String?): Boolean = match(inputPhoneNumberRegex, input.nullToEmpty())
}
