/*
 * Two wrappers that catch every Throwable: runSafely drops it, and runOrDefault returns the given
 * fallback.
 */
package util

/**
 * Runs the block and swallows whatever it throws, native link errors included.
 */
fun runSafely(block: () -> Unit) {
    try {
        block()
    } catch (th: Throwable) {
    }
}

/**
 * The block's result, or the default when it throws.
 */
fun <T> runOrDefault(block: () -> T, default: T): T {
    return try {
        block()
    } catch (th: Throwable) {
        default
    }
}
