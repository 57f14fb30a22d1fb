/*
 * Reads a text file line by line into a map of the wanted keys; a missing file throws from
 * forEachLine.
 */
package util

import java.io.File

object FileLineReader {

    /**
     * Values of the lines "key<separator>value" whose trimmed key is one of the keys; a key seen
     * again keeps its first value.
     */
    fun readKeyValues(path: String, keys: List<String>, separator: String): Map<String, String> {
        val values = HashMap<String, String>()
        File(path).forEachLine { line ->
            val parts = line.split(separator, limit = 2)
            val key = parts[0].trim()
            // A line without the separator has one part and is skipped.
            if (parts.size == 2 && key in keys && key !in values) {
                values[key] = parts[1].trim()
            }
        }
        return values
    }
}
