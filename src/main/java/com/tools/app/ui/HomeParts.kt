package com.tools.app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContract
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.binding.MainFragmentBinding
import com.tools.app.base.BaseFragment
import com.tools.app.common.FileUtils
import com.tools.app.common.dp
import com.tools.app.common.extractUris
import com.zenlenor.king.translator.ui.PicTranslatePage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import top.zibin.luban.Luban

/** Picks images from the gallery; the input tells whether several may be picked. */
class ImagesContract : ActivityResultContract<Boolean, List<@JvmSuppressWildcards Uri>?>() {
    override fun createIntent(context: Context, input: Boolean): Intent =
        Intent(Intent.ACTION_PICK).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, input).setType("image/*")

    override fun parseResult(resultCode: Int, intent: Intent?): List<Uri>? =
        if (resultCode == Activity.RESULT_OK) intent?.extractUris() else null
}

/** Space under each row of the home history. */
class TranslateItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = 10.dp
    }
}

/** Brings the newest history row into view when rows are inserted. */
class HistoryDataObserver(private val binding: MainFragmentBinding) : RecyclerView.AdapterDataObserver() {
    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        binding.recyclerView.scrollToPosition(0)
    }
}

interface OnActionMenuItemListener {
    fun onCapture()
    fun onSound()
    fun onImport()
}

fun TextView.adjustTextSize(size: Float) = setTextSize(TypedValue.COMPLEX_UNIT_SP, size)

/** A file path for what the Uri holds: a file Uri's own path, else a copy in the cache. */
fun FileUtils.Companion.getFilePath(context: Context, uri: Uri): String? =
    if (uri.scheme == "file") uri.path else copyToCache(context, uri, "${System.nanoTime()}_${uri.lastPathSegment}")

/** Compresses the picked images and opens the picture translation with them. */
fun BaseFragment.showImages(images: List<String>) {
    lifecycleScope.launch(Dispatchers.IO) {
        val compressed = runCatching { Luban.with(hostActivity).load(images).get() }.getOrNull() ?: emptyList()
        if (compressed.isNotEmpty()) {
            PicTranslatePage.start(hostActivity, ArrayList(compressed.map { it.absolutePath }), null, null, "photo", null)
        }
    }
}
