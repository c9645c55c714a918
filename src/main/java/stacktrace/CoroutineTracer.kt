/*
 * Returns marker frames such as _COROUTINE.CoroutineProbeA, each pointing at the line here that
 * created its Exception.
 */
package stacktrace

// 生成以 _COROUTINE 为前缀的人工栈帧
class CoroutineTracer {

    fun probeAFrame(): StackTraceElement {
        return StackTraceBuilder.traceElement(Exception(), CoroutineProbeA::class.java.simpleName)
    }

    fun probeBFrame(): StackTraceElement{
        return StackTraceBuilder.traceElement(Exception(), CoroutineProbeB::class.java.simpleName)
    }

}
