package com.tools.app.translate

/** Forwards a module's results to the callbacks set in an OcrModule.Callbacks block. */
typealias OcrListener = OcrModule.CallbackForwarder
