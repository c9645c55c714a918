package stacktrace

// 仅用其类名作为人工栈帧的名字
internal class CoroutineProbeB
