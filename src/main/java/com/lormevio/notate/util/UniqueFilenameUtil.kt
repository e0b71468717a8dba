package com.lormevio.notate.util

/** Names files within one set (such as a zip's entries): a name given before gets a number, "a.pdf", "a (1).pdf". */
class UniqueFilenameUtil {

    private val used = HashSet<String>()

    fun generate(name: String): String {
        val dot = name.lastIndexOf('.').takeIf { it > 0 } ?: name.length
        var candidate = name
        var number = 0
        while (!used.add(candidate.lowercase())) {
            number++
            candidate = "${name.substring(0, dot)} ($number)${name.substring(dot)}"
        }
        return candidate
    }
}
