/*
 * Lists every language from LanguageRepository with a per-row download, cancel or delete button
 * for offline translation models, plus a switch that turns offline mode on or off. The switch
 * writes through Data.setVip and mirrors Data.getVipFlow, so each failed check flips it back to
 * off. Downloads are enqueued on getTranslator() with an ActivityCallback, which restarts a
 * polling coroutine. The same loop also starts on open if a download is already running. Every 150
 * ms the loop pushes each active task's progress into visible rows, then stops and rebinds all
 * rows once no task is active.
 */
package com.zenlenor.king.translator.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenlenor.king.translator.ui.vip.VipPage
import com.tools.app.AppContext
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.Data
import com.tools.app.common.EventLogger
import com.tools.app.common.LanguageRepository
import com.tools.app.common.cleanLanguageName
import com.tools.app.common.dpToPx
import com.tools.app.common.getColorRes
import com.tools.app.common.isLanguageAvailable
import com.tools.app.common.showToast
import com.tools.app.db.Language2
import com.tools.app.request.ApiTranslator
import com.tools.app.request.getTranslator
import com.tools.app.utils.Logger
import com.tools.app.utils.ResourceUtils
import app.binding.ActivityOfflineManageBinding
import app.binding.ItemOfflineLanguageBinding
import com.tools.app.v7ui.dialog.MessageDialog
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

open class OfflineManagePage : BaseActivity() {
    // The binding comes from its inflate method
    private val binding by lazy {
        ActivityOfflineManageBinding.inflate(layoutInflater)
    }
    private val adapter = LanguageAdapter()
    /**
     * A copy taken when the page is built. Adapter positions and the progress loop both index into
     * it, and nothing here adds or removes entries.
     */
    private val items: MutableList<Language2> = LanguageRepository.allLanguages.toMutableList()
    /**
     * Holds the single polling loop. startProgressUpdates cancels the old job before launching a
     * new one, so at most one loop runs.
     */
    private var updateJob: Job? = null

    override fun isImmersiveMode(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initViews()
        initData()
    }

    private fun initViews() {
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        binding.offlineSwitch.setOnCheckedChangeListener { _, isChecked ->
            onOfflineCheckedChanged(isChecked)
        }
    }

    protected open fun openPurchase() = VipPage.start(this, "offline")

    /**
     * Turning off only clears the flag. Turning on sets the flag to true first, then runs the
     * checks in order: VIP status, language support, then installation. Each failed check sets it
     * back to false, and the flow collector turns the switch off again.
     */
    private fun onOfflineCheckedChanged(isChecked: Boolean) {
        var fromLang = EventLogger.getLang(0)
        val toLang = EventLogger.getOtherLang(0)
        if (!isChecked) {//关闭
            Data.setVip(false)
            return
        }
        if (!Data.isUserVip()) {
            Data.setVip(false)
            openPurchase()
            return
        }
        Data.setVip(true)
        // Example: with source "auto" and target "zh", the source becomes "en"; with any other
        // target it becomes "zh". The choice is saved to slot 0.
        if (fromLang == "auto") {//默认源语言不是自动
            fromLang = if (toLang == "zh") "en" else "zh"
            EventLogger.setLang(0, fromLang)
        }
        //默认两种语言，检测语言列表是否支持，
        if (!isLanguageAvailable(fromLang)) {
            showToast(getString(R.string.offline_lang_not_support, cleanLanguageName(fromLang)))
            Data.setVip(false)
            return
        }
        if (!isLanguageAvailable(toLang)) {
            showToast(getString(R.string.offline_lang_not_support, cleanLanguageName(toLang)))
            Data.setVip(false)
            return
        }
        //检测语言是否安装
        lifecycleScope.launch {
            if (!getTranslator().isInstalled(fromLang)) {
                Data.setVip(false)
                showDownloadTip(fromLang)
                return@launch
            }
            if (!getTranslator().isInstalled(toLang)) {
                Data.setVip(false)
                showDownloadTip(toLang)
                return@launch
            }
        }
    }

    private fun showDownloadTip(lang: String) {
        MessageDialog(this).setMessage(getString(R.string.offline_lang_tip, cleanLanguageName(lang)))
            .setPositiveButton(getString(R.string.download)) {
                // Pressing the button while that language is already downloading only shows a
                // toast, so the same language is never enqueued twice from here.
                if (ApiTranslator.isDownloading(lang)) {
                    showToast(getString(R.string.offline_lang_downloading, cleanLanguageName(lang)))
                } else {
                    // The callback holds the page weakly, so the queued download does not keep the
                    // activity alive.
                    getTranslator().enqueue(lang, ApiTranslator.download(lang, ActivityCallback(this)))
                }
            }.show()
    }

    private fun initData() {
        lifecycleScope.launch {
            // Setting isChecked to a new value re-enters onOfflineCheckedChanged. When the flow
            // emits false, that call just sets the flag false again.
            Data.getVipFlow().collect { isVip ->
                binding.offlineSwitch.isChecked = isVip
            }
        }
        // Polling starts here only if something was downloading when the page opened; otherwise
        // ActivityCallback starts it.
        if (ApiTranslator.isAnyDownloading()) {
            startProgressUpdates()
        }
    }

    private fun startProgressUpdates() {
        updateJob?.cancel()
        updateJob = lifecycleScope.launch {
            while (isActive) {
                // Set by any active task, even one whose tag is null, so such a task keeps the
                // loop alive.
                var hasDownloadingItem = false
                val downloads = ApiTranslator.activeTasks()
                // 更新所有正在下载的项目进度
                downloads.forEach { task ->
                    hasDownloadingItem = true
                    // The tag is matched against language codes; a task without a tag is skipped.
                    val code = task.tag?.toString() ?: return@forEach
                    // 查找该语言在列表中的position
                    items.forEachIndexed { index, language ->
                        if (language.code == code) {
                            // 获取对应的ViewHolder并更新进度
                            val holder = binding.recyclerView.findViewHolderForAdapterPosition(index)
                            @Suppress("UNCHECKED_CAST")
                            (holder as? BaseViewHolderWithBinding<ItemOfflineLanguageBinding>)?.binding?.let { binding ->
                                binding.button.setText(R.string.cancel)
                                binding.progressBar.visibility = View.VISIBLE
                                // The task's progress is divided by 100, so a progress of 40 is
                                // passed as 0.4f.
                                binding.progressBar.setProgress(task.progress / 100f)
                            }
                        }
                    }
                }
                // With no active tasks, the loop stops itself and rebinds every row. Finished
                // languages then show delete, and cancelled ones show download.
                if (!hasDownloadingItem) {
                    Logger.log("语言包无下载，停止刷新")
                    cancel() // 停止循环
                    adapter.notifyDataSetChanged()
                    return@launch
                }
                delay(150)
            }
        }
    }

    inner class LanguageAdapter : RecyclerView.Adapter<BaseViewHolderWithBinding<ItemOfflineLanguageBinding>>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolderWithBinding<ItemOfflineLanguageBinding> {
            val holder = BaseViewHolderWithBinding(ItemOfflineLanguageBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            // Styling is applied once per holder at creation rather than on each bind.
            holder.binding.progressBar.setColor("#333A7BFF".toColorInt())
            holder.binding.progressBar.setRadius(dpToPx(10f))
            holder.binding.button.setOnClickListener {
                // bindingAdapterPosition is -1 while the holder is detached or its position is
                // pending, and such clicks are ignored.
                val position = holder.bindingAdapterPosition
                if (position < 0) return@setOnClickListener
                val item = items[position]
                //英语不能删除、下载
                if (item.code == "en") {
                    return@setOnClickListener
                }
                //已下载显示删除
                if (EventLogger.isDownloaded(item.code)) {
                    confirmDelete(position)
                } else {//未下载显示下载或取消
                    if (ApiTranslator.isDownloading(item.code)) {//取消
                        // The row is reset immediately because the polling loop only updates rows
                        // that are still downloading.
                        ApiTranslator.cancel(item.code)
                        holder.binding.progressBar.visibility = View.GONE
                        holder.binding.button.setText(R.string.download)
                    } else {//下载
                        // The row shows progress only while polling runs, and polling is started
                        // when ActivityCallback is invoked or the page opens.
                        getTranslator().enqueue(item.code, ApiTranslator.download(item.code, ActivityCallback(this@OfflineManagePage)))
                    }
                }
            }
            return holder
        }

        /**
         * Cases are checked in order: English, then downloaded, then downloading, then idle. The
         * progress value itself is not set here; the polling loop fills it in.
         */
        override fun onBindViewHolder(holder: BaseViewHolderWithBinding<ItemOfflineLanguageBinding>, position: Int) {
            val item = items[position]
            val binding = holder.binding
            binding.title.text = item.chineseName
            if (item.code == "en") {
                binding.button.isEnabled = false
                binding.button.setBackgroundResource(R.drawable.bg_delete_btn)
                binding.button.setTextColor(ContextCompat.getColorStateList(this@OfflineManagePage, R.color.sel_delete))
                binding.button.setText(R.string.installed)
                binding.progressBar.visibility = View.GONE
            } else {
                binding.button.isEnabled = true
                if (EventLogger.isDownloaded(item.code)) {//已下载
                    binding.button.setBackgroundResource(R.drawable.bg_delete_btn)
                    binding.button.setTextColor(getColorRes(R.color.red))
                    binding.button.setText(R.string.delete)
                    binding.progressBar.visibility = View.GONE
                } else {//未下载
                    binding.button.setBackgroundResource(R.drawable.bg_primary_btn)
                    binding.button.setTextColor(Color.WHITE)
                    if (ApiTranslator.isDownloading(item.code)) {
                        binding.button.setText(R.string.cancel)
                        binding.progressBar.visibility = View.VISIBLE
                    } else {
                        binding.button.setText(R.string.download)
                        binding.progressBar.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * A plain function object, so it can be passed wherever the download expects a () -> Unit.
     */
    class ActivityCallback(activity: OfflineManagePage) : () -> Unit {
        private val activityRef = WeakReference(activity)

        override fun invoke() {
            restartUpdates()
        }

        fun restartUpdates() {
            // If the page has already been collected, invoking the callback does nothing.
            val activity = activityRef.get() ?: return
            activity.startProgressUpdates()
        }
    }

    private fun confirmDelete(index: Int) {
        // An out-of-range index or a null code returns without showing the dialog.
        val language = items.getOrNull(index) ?: return
        val code = language.code ?: return
        MessageDialog(this).setTitle(getString(R.string.offline_lang_delete_title, cleanLanguageName(code)))
            .setMessage(getString(R.string.offline_lang_delete_desc))
            .setPositiveButton(getString(R.string.delete)) {
                // The folder name is built from the code; for example, code "fr" gives
                // ".../com.google.mlkit.translate.models/en_fr".
                ResourceUtils.deleteRecursively(AppContext.instance.noBackupFilesDir.path + "/com.google.mlkit.translate.models/en_$code")
                EventLogger.setOfflineEnabled(code, false)
                // Only the deleted row is rebound, so it switches back to download once
                // EventLogger no longer reports it as downloaded.
                adapter.notifyItemChanged(index)
                showToast(getString(R.string.delete_success))
                binding.empty.visibility = if (items.isNotEmpty()) View.GONE else View.VISIBLE
            }
            .show()
    }
}
