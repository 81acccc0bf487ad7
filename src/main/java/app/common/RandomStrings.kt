/*
 * Builds 32-character random strings from letters only, drawing each character with SecureRandom.
 */
package app.common

import java.security.SecureRandom

object RandomStrings {

    /**
     * 生成32位随机字符串，字符取自大小写字母
     */
     fun generateRandomString(): String {
        val num = 32
        val base = CharType.Letter
        val stringBuilder = StringBuilder()
        // Since base is fixed to Letter, the 52-letter set is always used; Alphabet and All would
        // fall to the else branch.
        val chars = when (base) {
            CharType.Number -> "0123456789"
            CharType.Letter -> "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
            else -> "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
        }
        for (i in 0 until num) {
            stringBuilder.append(chars[SecureRandom().nextInt(chars.length)])
        }
        return stringBuilder.toString()
    }
    enum class CharType{
        Number, Letter, Alphabet, All
    }

}
