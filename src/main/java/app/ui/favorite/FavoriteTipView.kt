/*
 * Shows a rounded white card with a shadow near the bottom of an activity to report that
 * translations were added to or removed from favorites, along with one action button. The
 * companion's show and showBatch build the card, fill it through setTranslate or setBatchData, and
 * wrap it in a padded FrameLayout. They attach that wrapper to the activity's decor view and post
 * a dismissal on the main handler 3000 ms later. In the single-item path,
 * translate.isFavorite(currentGroupId) picks the state. The added state opens
 * ChangeFavoriteFolderDialog, and the removed state offers undo, which writes the group IDs back
 * through translateDao. Folder labels are read synchronously from phraseGroupDao, and
 * PhraseGroup.defaultInstance() stands in when a row is not found.
 */
package app.ui.favorite

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.FavoriteTipBinding
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.shape.RoundedCornerTreatment
import com.tools.app.AppContext
import com.tools.app.R
import com.tools.app.common.ToastUtils
import com.tools.app.common.getStringById
import com.tools.app.db.AppDatabase
import com.tools.app.db.PhraseGroup
import com.tools.app.db.Translate
import com.tools.app.ui.dialog.ChangeFavoriteFolderDialog

class FavoriteTipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * Assigned in init before any setter can run, so setTranslate and setBatchData can always use
     * it.
     */
    private var binding: FavoriteTipBinding

    init {
        // 加载布局
        View.inflate(context, R.layout.favorite_tip, this)
        // The inflate call above passes this as root, so the layout's views become children of
        // this view and bind(this) finds them here.
        binding = FavoriteTipBinding.bind(this)

        // 设置形状和阴影背景
        val shapeAppearanceModel = ShapeAppearanceModel.builder()
            .setAllCorners(RoundedCornerTreatment())
            .setAllCornerSizes(ToastUtils.dpToPxF(10f))
            .build()

        // Corners are 10dp and rounded, and the fill is white; the drawable itself paints the
        // shadow, so its size comes from the elevation set below.
        val cardBackground = MaterialShapeDrawable(shapeAppearanceModel).apply {
            setTint(Color.WHITE)
            setPaintStyle(Paint.Style.FILL)

            // 设置阴影
            setShadowCompatibilityMode(MaterialShapeDrawable.SHADOW_COMPAT_MODE_ALWAYS)
            initializeElevationOverlay(context)
            // A 3dp shadow is drawn past the card's bounds; the 10dp container padding with
            // clipping off in show/showBatch leaves room for it.
            setElevation(ToastUtils.dpToPxF(3f))
        }

        background = cardBackground
    }

    /**
     * 设置单个 Translate 的数据（支持收藏和取消收藏）
     * @param translate 要显示的 Translate
     * @param groups 相关的分组ID集合
     * @param currentGroupId 当前分组ID（用于取消收藏时恢复），可以为null
     * @param onRemoveCancel 取消移除的回调
     */
    fun setTranslate(
        translate: Translate,
        groups: Set<Int>,
        currentGroupId: Int?,
        onRemoveCancel: ((Translate) -> Unit)?
    ) {
        // Everything below branches on this result. True shows the added message and change-folder
        // button, and false shows the removed message and undo button.
        val inFavorites = translate.isFavorite(currentGroupId)

        if (inFavorites) {
            // 收藏状态 - 显示成功消息和更改文件夹按钮
            binding.icon.setImageResource(R.drawable.favorite_cell)
            binding.message.text = getStringById(R.string.already_add)

            // 显示分类信息
            val lastId = groups.lastOrNull()
            // Only the last ID in the set's iteration order is labelled; an empty set leaves the
            // category text as the layout defines it.
            if (lastId != null) {
                val lastGroup =
                    AppDatabase.getInstance().phraseGroupDao().get(lastId) ?: PhraseGroup.defaultInstance()

                binding.category.text = lastGroup.category
            }

            // 更改文件夹按钮逻辑
            binding.button.setText(R.string.change_folder)
            // The click captures this translate, so the dialog acts on the item that was shown.
            binding.button.setOnClickListener {
                openFolderDialogForTranslate(translate, it)
            }
        } else {
            // 取消收藏状态 - 显示已移除消息和撤销按钮
            binding.icon.setImageResource(R.drawable.delete_red)
            binding.message.text = getStringById(R.string.already_remove)

            // 显示分类信息
            if (currentGroupId != null) {
                // A known current group names the label directly and the groups set is not
                // consulted.
                val group =
                    AppDatabase.getInstance().phraseGroupDao().get(currentGroupId) ?: PhraseGroup.defaultInstance()

                binding.category.text = group.category
            } else {
                // The size is only used to choose between a plain label and the truncated
                // multi-folder label below.
                val size = groups.size

                val lastId = groups.lastOrNull()
                if (lastId != null) {
                    val lastGroup =
                        AppDatabase.getInstance().phraseGroupDao().get(lastId) ?: PhraseGroup.defaultInstance()

                    if (size == 1) {
                        binding.category.text = lastGroup.category
                    } else {
                        // Example: groups {3, 7, 9} with group 9 named "Daily words" gives "Daily
                        // 等3个收藏夹", because take(5) keeps at most five characters and names shorter
                        // than that stay whole.
                        binding.category.text = lastGroup.category.take(5) + " 等${size}个收藏夹"
                    }
                }
            }

            // 撤销按钮逻辑
            binding.button.setText(R.string.undo)
            binding.button.setOnClickListener {
                // Passes this card as the view to dismiss; `it` is the clicked button.
                undoRemove(currentGroupId, translate, groups, this, onRemoveCancel, it)
            }
        }
    }

    /**
     * 设置批量翻译的数据（只支持收藏，不显示撤销）
     * @param list 要显示的 Translate 列表
     */
    fun setBatchData(list: List<Translate>) {
        // Batch mode always shows the added state because it has no undo path.
        binding.icon.setImageResource(R.drawable.favorite_cell)
        binding.message.text = getStringById(R.string.already_add)

        // 显示第一个分组的分类名称
        val firstGroup =
            AppDatabase.getInstance().phraseGroupDao().getLatest() ?: PhraseGroup.defaultInstance()

        // The label comes from getLatest(), not from list; an empty list still shows the
        // added state.
        binding.category.text = firstGroup.category

        // 批量模式始终显示"更改文件夹"按钮
        binding.button.setText(R.string.change_folder)
        // The list is captured at bind time, so the dialog receives exactly the items passed to
        // showBatch.
        binding.button.setOnClickListener {
            openFolderDialogForList(list, it)
        }
    }

    /**
     * 打开 ChangeFavoriteFolderDialog 对话框
     */
    private fun openFolderDialogForList(list: List<Translate>, anchor: View) {
        // The dialog receives the whole list so it can change the folder for every item in the
        // batch at once.
        ChangeFavoriteFolderDialog(context, list).show()
    }

    /**
     * 打开 ChangeFavoriteFolderDialog 对话框
     */
    private fun openFolderDialogForTranslate(translate: Translate, anchor: View) {
        // Wraps the single item in a one-element list so both paths use the same dialog.
        ChangeFavoriteFolderDialog(context, listOf(translate)).show()
    }

    /**
     * 撤销取消收藏操作
     */
    private fun undoRemove(
        currentGroupId: Int?,
        translate: Translate,
        groups: Set<Int>,
        favoriteTipView: FavoriteTipView,
        onRemoveCancel: ((Translate) -> Unit)?,
        anchor: View
    ) {
        // 重新添加当前分组ID
        if (currentGroupId != null) {
            // The current group is restored first and then every ID in groups is added. The
            // modified translate is then saved with translateDao().update before the card is
            // dismissed and onRemoveCancel receives it.
            translate.favoriteGroups.add(currentGroupId)
        }
        // 重新添加所有分组ID
        translate.favoriteGroups.addAll(groups)

        // 保存到数据库
        AppDatabase.getInstance().translateDao().update(translate)

        // 关闭提示窗口
        ToastUtils.dismissView(favoriteTipView)

        // 显示成功消息
        ToastUtils.showMessage(R.string.undo_success)

        // 执行回调
        onRemoveCancel?.invoke(translate)
    }

    /**
     * show and showBatch build the same overlay and differ only in which setter fills the view
     * and which dismiss runs.
     */
    companion object {
        /**
         * 显示单个 Translate 的收藏提示框（支持收藏和取消收藏）
         * @param activity 当前 Activity
         * @param translate 要显示的 Translate
         * @param groups 相关的分组ID集合
         * @param currentGroupId 当前分组ID（用于取消收藏时恢复），可以为null
         * @param onRemoveCancel 取消移除的回调
         */
        fun show(
            activity: Activity,
            translate: Translate,
            groups: Set<Int>,
            currentGroupId: Int? = null,
            onRemoveCancel: ((Translate) -> Unit)? = null,
        ) {
            // 创建 FavoriteTipView 实例
            val favoriteTipView = FavoriteTipView(activity).apply {
                // Content is filled before the view is attached, so the card appears already
                // populated.
                setTranslate(translate, groups, currentGroupId, onRemoveCancel)
            }

            // 创建一个容器 FrameLayout
            val container = FrameLayout(activity).apply {
                // 10dp padding on every side, together with clipChildren and clipToPadding off,
                // keeps the card's drawn shadow visible.
                val shadowPadding = ToastUtils.dpToPx(10)
                setPadding(shadowPadding, shadowPadding, shadowPadding, shadowPadding)
                clipChildren = false
                clipToPadding = false
            }

            val containerParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // MATCH_PARENT width minus 25dp on each side lets the card span the screen with
                // side gaps.
                leftMargin = ToastUtils.dpToPx(25)  // 外边距
                rightMargin = ToastUtils.dpToPx(25)
            }

            container.addView(favoriteTipView, containerParams)

            // The `as` cast throws ClassCastException if the decor view is not a FrameLayout.
            val rootView = activity.window.decorView as FrameLayout

            val decorParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // Centered horizontally and pinned 50dp above the window's bottom edge.
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                bottomMargin = ToastUtils.dpToPx(50)
            }

            // Added as the last child of the decor view, so it draws above the activity content.
            // The delayed task below keeps a reference to the card, not the container, until it
            // runs.
            rootView.addView(container, decorParams)

            // 3秒后自动消失
            AppContext.mainHandler().postDelayed({ dismissTip(favoriteTipView) }, 3000)
        }

        /**
         * 显示批量收藏提示框（只支持收藏不支持撤销）
         */
        fun showBatch(activity: Activity, list: List<Translate>) {
            // 创建 FavoriteTipView 实例
            val favoriteTipView = FavoriteTipView(activity).apply {
                // Same overlay as show, but filled in batch mode, so it has no undo or callback.
                setBatchData(list)
            }

            // 创建一个容器 FrameLayout
            val container = FrameLayout(activity).apply {
                // Identical shadow padding to show, so both tips look the same.
                val shadowPadding = ToastUtils.dpToPx(10)
                setPadding(shadowPadding, shadowPadding, shadowPadding, shadowPadding)
                clipChildren = false
                clipToPadding = false
            }

            // Same 25dp side margins as the single-item card.
            val containerParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                leftMargin = ToastUtils.dpToPx(25)  // 外边距
                rightMargin = ToastUtils.dpToPx(25)
            }

            container.addView(favoriteTipView, containerParams)

            // 将容器添加到 Activity 的根视图
            val rootView = activity.window.decorView as FrameLayout
            // Same bottom-center placement 50dp above the edge as in show.
            val decorParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                // 距离屏幕底部 50dp
                bottomMargin = ToastUtils.dpToPx(50)
            }

            // Attached on top of the activity content; the 3000 ms dismissal is posted right
            // after.
            rootView.addView(container, decorParams)

            // 3秒后自动消失
            AppContext.mainHandler().postDelayed({ dismissBatchTip(favoriteTipView) }, 3000)
        }

        /**
         * 关闭 Toast 提示
         */
        private fun dismissTip(tip: FavoriteTipView) {
            // Both dismiss helpers pass the inner card, not its FrameLayout wrapper, to
            // ToastUtils.dismissView.
            ToastUtils.dismissView(tip)
        }

        /**
         * Same call as dismissTip, kept separate for the batch path.
         */
        private fun dismissBatchTip(tip: FavoriteTipView) {
            ToastUtils.dismissView(tip)
        }
    }
}
