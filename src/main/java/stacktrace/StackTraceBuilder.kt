/*
 * Builds fake stack frames named prefix.name with method "_", borrowing file and line from a
 * throwable's top frame.
 */
package stacktrace

object StackTraceBuilder {

    // 拼在栈帧类名前面的前缀
    private const val prefix = "_COROUTINE"

    fun traceElement(e: Throwable, name: String): StackTraceElement {
        return buildElement(e, name)
    }

    private fun buildElement(
        throwable: Throwable,
        name: String
    ): StackTraceElement{
        // Frame 0 is where the throwable was created; a throwable with an empty trace makes this
        // throw.
        val callSite = throwable.stackTrace[0]
        return StackTraceElement(prefix + "." + name,
            "_",
            callSite.fileName,
            callSite.lineNumber)
    }

}
