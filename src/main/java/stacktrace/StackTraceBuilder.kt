package stacktrace

object StackTraceBuilder {

    // 拼在栈帧类名前面的前缀
    private const val suffix = "_COROUTINE"

    fun traceElement(e: Throwable, s: String): StackTraceElement {
        return buildElement(e, s)
    }

    private fun buildElement(
        throwable: Throwable,
        name: String
    ): StackTraceElement{
        // Frame 0 is where the throwable was created. An empty stack trace throws here.
        val callSite = throwable.stackTrace[0]
        return StackTraceElement(suffix + "." + name,
            "_",
            callSite.fileName,
            callSite.lineNumber)
    }

}
