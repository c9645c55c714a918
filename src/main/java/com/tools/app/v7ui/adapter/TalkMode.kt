package com.tools.app.v7ui.adapter

// 版型模式（0:上下版 1:左右版）
enum class TalkMode {
    /**
     * Ordinal 0, matching code 0 above.
     */
    TOP_BOTTOM,    // 上下版
    /**
     * Ordinal 1.
     */
    LEFT_RIGHT     // 左右版
}
