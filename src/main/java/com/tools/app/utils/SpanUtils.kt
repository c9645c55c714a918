package com.tools.app.utils

/** Span building is UtilCode's SpanUtils. */
typealias SpanUtils = com.blankj.utilcode.util.SpanUtils
