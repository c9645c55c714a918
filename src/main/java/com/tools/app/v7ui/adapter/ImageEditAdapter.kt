/*
 * Each Page keeps its edits as state: a quarter-turn rotation, a mirror and a crop flag. The views
 * show these only through view properties, and pixels change only in write. The host calls
 * setViewSize so the crop frame's margins follow the viewport. It calls setCurrentItem as pages
 * change so that edits reach the right page. It calls setCropListener to follow the crop mode.
 */
package com.tools.app.v7ui.adapter

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemImageEditBinding
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.loadImage
import java.io.File
import java.io.FileOutputStream

/**
 * Pages of pictures to edit before translation. Rotate, flip, crop and reset act on the current
 * page; a cropped page keeps what lies inside the frame, which leaves a tenth of each side out.
 * getSelectedUris writes the edited pages into the cache and gives back their paths, and the
 * original path for a page left as it was.
 */
class ImageEditAdapter(private val activity: Activity) :
    RecyclerView.Adapter<BaseViewHolderWithBinding<ItemImageEditBinding>>() {

    fun interface Listener {
        fun onCropModeChanged(isCrop: Boolean)
    }

    /**
     * crop starts from the flag given to setImages; rotation stays within 0, 90, 180 and 270.
     */
    private class Page(val path: String, var crop: Boolean) {
        var rotation = 0
        var flipped = false
    }

    private val pages = ArrayList<Page>()
    /**
     * When false, edit ignores every rotate, flip, crop and reset call.
     */
    private var editable = true
    private var listener: Listener? = null
    /**
     * Index of the page that edits apply to, set by setCurrentItem; an index outside the pages
     * makes edits do nothing.
     */
    private var current = 0
    /**
     * Viewport size used for the crop frame margins; it stays zero until setViewSize, which leaves
     * the frame with no margins.
     */
    private var viewWidth = 0
    private var viewHeight = 0

    fun setImages(paths: ArrayList<String>, editable: Boolean, crop: Boolean) {
        pages.clear()
        // Every page starts with the same crop flag and no rotation or flip, so edits from an
        // earlier set are dropped.
        paths.mapTo(pages) { Page(it, crop) }
        this.editable = editable
        notifyDataSetChanged()
    }

    fun setCropListener(listener: Listener) {
        this.listener = listener
    }

    fun setViewSize(width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
        notifyDataSetChanged()
    }

    fun setCurrentItem(position: Int) {
        current = position
        // Reports the crop mode of the newly current page so the listener can show that page's
        // state.
        pages.getOrNull(position)?.let { listener?.onCropModeChanged(it.crop) }
    }

    /**
     * Each call adds a quarter turn; 270 plus 90 wraps to 0.
     */
    fun rotate() = edit { rotation = (rotation + 90) % 360 }

    fun flip() = edit { flipped = !flipped }

    fun toggleCrop() = edit {
        crop = !crop
        listener?.onCropModeChanged(crop)
    }

    fun reset() = edit {
        rotation = 0
        flipped = false
        crop = false
        // Reported as false even when the page was not cropped.
        listener?.onCropModeChanged(false)
    }

    private fun edit(block: Page.() -> Unit) {
        // When the adapter is not editable or there is no current page, the call is dropped and no
        // row is redrawn.
        if (!editable) return
        val page = pages.getOrNull(current) ?: return
        page.block()
        notifyItemChanged(current)
    }

    /**
     * Returns one path per page, in page order, and writes a new file for each edited page on
     * every call.
     */
    fun getSelectedUris(): ArrayList<String> = pages.mapIndexedTo(ArrayList()) { index, page -> write(page, index) }

    private fun write(page: Page, index: Int): String {
        // A page rotated four times is back at 0 and counts as untouched.
        if (page.rotation == 0 && !page.flipped && !page.crop) return page.path
        // If the file cannot be decoded, the original path is returned unchanged.
        val source = BitmapFactory.decodeFile(page.path) ?: return page.path
        val matrix = Matrix().apply {
            // Rotation is applied first, then the horizontal mirror.
            postRotate(page.rotation.toFloat())
            if (page.flipped) postScale(-1f, 1f)
        }
        // For 90 or 270 degrees the new bitmap swaps width and height; for example, 4000x3000
        // becomes 3000x4000.
        var bitmap = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        if (page.crop) {
            // Keeps the middle eight tenths of the transformed bitmap; for 3000x4000 the cut
            // starts at (300, 400) and is 2400x3200.
            bitmap = Bitmap.createBitmap(bitmap, bitmap.width / 10, bitmap.height / 10,
                bitmap.width * 8 / 10, bitmap.height * 8 / 10)
        }
        // The time plus the index keeps the names from one call apart.
        val file = File(activity.cacheDir, "edit_${System.currentTimeMillis()}_$index.jpg")
        // Written as JPEG at quality 90, whatever the source format.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.path
    }

    override fun getItemCount(): Int = pages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolderWithBinding<ItemImageEditBinding> =
        BaseViewHolderWithBinding(ItemImageEditBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: BaseViewHolderWithBinding<ItemImageEditBinding>, position: Int) {
        val page = pages[position]
        holder.binding.image.apply {
            loadImage(page.path)
            // Edits show only by transforming the view; the loaded image itself is unchanged.
            rotation = page.rotation.toFloat()
            scaleX = if (page.flipped) -1f else 1f
        }
        holder.binding.cropFrame.apply {
            visibility = if (page.crop) View.VISIBLE else View.GONE
            layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
                // Margins are a tenth of the viewport on each side, the same fraction that write
                // cuts from the bitmap.
                setMargins(viewWidth / 10, viewHeight / 10, viewWidth / 10, viewHeight / 10)
            }
        }
    }
}
