/*
 * Activity result contract that picks images, with the Boolean input setting EXTRA_ALLOW_MULTIPLE.
 * createIntent delegates to buildPickIntent, and parseResult turns the returned intent into a list
 * of Uris.
 */
package com.tools.app.v7ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import com.tools.app.common.extractUris

class ImagePickContract : ActivityResultContract<Boolean, List<Uri>>() {
    override fun createIntent(context: Context, input: Boolean): Intent {
        return buildPickIntent(context, input)
    }

    fun buildPickIntent(context: Context, allowMultiple: Boolean): Intent {
        return Intent(Intent.ACTION_PICK)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
            .setType("image/*")
    }

    override fun parseResult(resultCode: Int, intent: Intent?): List<Uri> {
        // A result code other than RESULT_OK drops the intent, so a cancel gives an empty list
        // rather than null.
        val safeIntent = intent.takeIf { resultCode == Activity.RESULT_OK }
        return safeIntent?.extractUris().orEmpty()
    }
}
