package com.tools.app.common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BitmapLoader {
    /** The picture at an eighth of its size, so that it shows blurred when stretched to fit. */
    suspend fun loadBitmap(path: String): Bitmap? = withContext(Dispatchers.IO) {
        BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = 8 })
    }
}
