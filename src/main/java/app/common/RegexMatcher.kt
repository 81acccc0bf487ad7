/*
 * Checks whether a whole input string matches a Pattern, so partial matches give false.
 */
package app.common

import java.util.regex.Pattern

object RegexMatcher {
    fun matches(pattern:Pattern,input: String):Boolean{
        return pattern.matcher(input).matches()
    }
}

fun Pattern.matchesInput(input: String): Boolean = RegexMatcher.matches(this, input)
