package com.tools.app.common

import android.content.Context
import com.zenlenor.king.translator.ui.OcrCameraPage

/** Opens the camera for a module's picture, its language bar starting from lang; prompt names the caller. */
fun captureImage(context: Context, prompt: String, lang: String) {
    EventLogger.saveFromLang(1, lang)
    OcrCameraPage.start(context, prompt)
}
