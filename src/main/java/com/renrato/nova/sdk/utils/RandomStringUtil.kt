/*
 * Builds random strings of a given length from one of four fixed character sets, drawing each
 * character with SecureRandom.
 */
package com.renrato.nova.sdk.utils

import java.security.SecureRandom

object RandomStringUtil {
    /**
     * Lets Java callers omit trailing arguments; the defaults give 32 characters from LETTER.
     */
    @JvmOverloads
    fun randomString(digit: Int = 32, type: Type = Type.Letter): String {
        val sb = StringBuilder()

        val characters = when (type) {
            Type.Letter -> LETTER
            Type.Number -> NUMBER
            Type.Alphabet -> ALPHABET
            Type.All -> ALL
        }

        // A digit of zero or below yields an empty string because repeat runs no iterations.
        repeat(digit) {
            // nextInt(length) picks a uniform index, for example 0 to 51 for the 52-character
            // LETTER set.
            val index = SecureRandom().nextInt(characters.length)
            val char = characters[index]
            sb.append(char)
        }

        return sb.toString()
    }
    enum class Type {
        Number, Letter, Alphabet, All
    }

    private const val NUMBER = "0123456789"
    private const val LETTER = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
    /**
     * Digits followed by letters, 62 characters; ALL appends punctuation to it.
     */
    private const val ALPHABET = "$NUMBER$LETTER"
    private const val ALL = "$ALPHABET`~!@#\$%^&*()_+-={}[]:;\"',.<>/?"
}
