/*
 * Routes each feed row action to the fragment, the database or a page. Reload depends on the row
 * type. Text and voice rows are deleted and sent again as new rows. Single-image, multi-image and
 * document rows keep their id, which is passed along with the request. Other types do nothing.
 * Favourite toggles write the row straight back.
 */
package com.tools.app.v7ui.activity

import android.net.Uri
import bean.DocBean
import bean.ImageBean
import bean.TextBean
import bean.VoiceBean
import com.tools.app.common.copyToClipboard
import com.tools.app.common.ensureWriteStoragePermission
import com.tools.app.common.gson
import com.tools.app.db.AppDatabase
import com.tools.app.db.Translate7
import com.tools.app.request.getTranslator
import com.tools.app.v7ui.adapter.MainChatAdapter
import com.zenlenor.king.translator.ex.activity.BigPicturePage
import com.zenlenor.king.translator.ex.activity.DocTranslateResultPage
import java.io.File

/**
 * The V7 feed's row actions. A failed answer's reload (onReload) drops or rewrites the failed row
 * and sends the request again; a finished picture can be turned into text (onRetry), opened,
 * shared or favourited.
 */
class ChatAdapterListener(private val fragment: MainFragment7) : MainChatAdapter.OnChatActionListener, ChatAdapterCallbacks {

    override fun onItemClick(translate: Translate7) {
        // Tapping a row collapses the input panel.
        fragment.binding.inputView.collapse()
    }

    /**
     * Tap and fetch both end in previewDoc; fetch first goes through the storage permission check.
     */
    override fun onDocumentTap(docBean: DocBean) {
        previewDoc(docBean)
    }

    override fun onDocumentFetch(docBean: DocBean) {
        // The preview is handed to PreviewDocAction, which the permission check runs.
        ensureWriteStoragePermission(fragment.getHostActivity(), PreviewDocAction(this, docBean))
    }

    override fun onRetry(translate: Translate7) {
        // The row goes to restoreTranslate together with its own id.
        fragment.restoreTranslate(translate, translate.id)
    }

    override fun onDetailClick(translate: Translate7) {
        // All of the row's images are sent as JSON, opening at the first.
        BigPicturePage.start(fragment.getHostActivity(), gson().toJson(translate.imageBeans()), 0)
    }

    override fun onShare(translate: Translate7) {
        // Only images that have a result are shared; those without one are skipped.
        fragment.showImageExportDialog(ArrayList(translate.imageBeans().mapNotNull { it.result }))
    }

    override fun onFavoriteToggle(translate: Translate7) {
        // The flag is flipped on the row object, then the whole row is written back.
        translate.favorite(!translate.isFavorite())
        AppDatabase.getInstance().translate7Dao().update(translate)
    }

    override fun onReload(translate: Translate7) {
        val dao = AppDatabase.getInstance().translate7Dao()
        when (translate.type) {
            0 -> {
                // The failed row is removed first, so the resend adds a new row instead of a
                // second copy.
                dao.deleteByIds(listOf(translate.id))
                // source holds a TextBean as JSON; only its source text is sent again.
                val source = gson().fromJson(translate.source, TextBean::class.java).source
                // A null parentId is sent as 0.
                getTranslator().translateText(
                    source, translate.fromLang, translate.toLang,
                    TextTranslateCallback(TextBean(source, ""), fragment, translate.fromLang, translate.toLang, translate.parentId ?: 0L)
                )
            }

            // Only the first image is translated again, and the row's id is passed along.
            1 -> fragment.translateImageFile(translate.imageBeans()[0].path, translate.fromLang, translate.toLang, translate.id)
            // The raw source string goes through as is, together with the row's id.
            2 -> fragment.translateMultipleImages(translate.source, translate.fromLang, translate.toLang, translate.id)
            3 -> {
                val docBean = gson().fromJson(translate.source, DocBean::class.java)
                // Status is reset to 0 before the document is sent again.
                docBean.status = 0
                // The stored path is wrapped as a file URI.
                fragment.translateDocument(Uri.fromFile(File(docBean.path)), docBean, translate.parentId ?: 0L, translate.id)
            }

            6 -> {
                // As with text, the row is dropped and a fresh one follows.
                dao.deleteByIds(listOf(translate.id))
                val voice = gson().fromJson(translate.source, VoiceBean::class.java)
                voice.status = 0
                // The earlier result is cleared so none of it carries into the new attempt.
                voice.result = null
                fragment.translateVoice(translate.fromLang, translate.toLang, voice.path, voice.talkSourceId, voice)
            }
        }
    }

    override fun onCopyText(text: String) {
        copyToClipboard(text)
    }

    override fun onTranslateText(content: String) {
        fragment.binding.inputView.setContent(content)
    }

    override fun onBeanClick(beans: ArrayList<ImageBean>, index: Int) {
        BigPicturePage.start(fragment.getHostActivity(), gson().toJson(beans), index)
    }

    override fun previewDoc(docBean: DocBean) {
        // Does nothing when the document has no translation yet.
        docBean.docTranslation?.let { DocTranslateResultPage.start(fragment.getHostActivity(), it) }
    }
}
