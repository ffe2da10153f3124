/*
 * Logging contract with a level and a tag, priority, message and throwable call.
 */
package image.cache

interface Logger {

    val level: Int

    fun log(tag: String?, priority: Int, msg: String?, tr: Throwable?)
}
