/*
 * One RealtimeTranslator, created when the object is first used and shared for the rest of the
 * process.
 */
package com.tools.app.request

/** Holds the realtime translator the screens share. */
object TranslatorManager {
    val translator: BaseRealtimeTranslator = RealtimeTranslator()
}
