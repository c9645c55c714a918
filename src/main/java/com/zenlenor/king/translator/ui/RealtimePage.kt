/*
 * Runs the live speech-translation screen on the shared TranslatorManager.translator, which starts
 * with "zh" to "en". The mic button toggles a session after a record-permission check and
 * requireVipAccess. The translator listener then feeds volume to the wave view and text pairs to
 * the list. Each result refreshes the live source/target pair, and a finished sentence moves into
 * the history adapter above it when the next result arrives. Language changes, disconnects and
 * pauses pass through stopTranslation or the translator, and onDestroy releases it.
 */
package com.zenlenor.king.translator.ui

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.`fun`.report.sdk.FunReportSdk
import com.zenlenor.king.translator.ex.view.LangBar
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.common.cleanLanguageName
import com.tools.app.common.requireVipAccess
import com.tools.app.request.BaseRealtimeTranslator
import com.tools.app.request.RealtimeTranslator
import com.tools.app.request.TranslatorManager
import com.tools.app.ui.adapter.PairListAdapter
import com.tools.app.ui.adapter.TextPairAdapter
import app.binding.ActivityRealtimeBinding

class RealtimePage : BaseActivity() {
    private val binding by lazy { ActivityRealtimeBinding.inflate(layoutInflater) }

    private var fromLang = "zh"
    private var toLang = "en"

    /**
     * Holds the live, still-updating source/target pair, shown after the history rows.
     */
    private val sourceAdapter = TextPairAdapter()
    /**
     * History of finished sentence pairs, listed first in the ConcatAdapter.
     */
    private val resultAdapter = PairListAdapter()

    override fun isImmersiveMode() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupViews()
        FunReportSdk.getInstance().reportEvent("tscy_c")
    }

    private fun setupViews() {
        binding.langBar.viewBinding.fromArrow.setImageResource(R.drawable.icon_lang_select)
        binding.langBar.viewBinding.toArrow.setImageResource(R.drawable.icon_lang_select)
        binding.langBar.viewBinding.exchangeButton.setImageResource(R.drawable.icon_lang_exchange)
        binding.waveView.setStyle(0)

        binding.closeButton.setOnClickListener { onBackPressed() }

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        // History comes first, so the live pair always sits below every finished sentence.
        binding.recyclerView.adapter = ConcatAdapter(resultAdapter, sourceAdapter)

        binding.langBar.setFromLang(fromLang)
        binding.langBar.setToLang(toLang)
        binding.langBar.languageChangeCallback = object : LangBar.LanguageChangeCallback {
            override fun onLanguagesChanged(from: String, to: String) {
                FunReportSdk.getInstance().reportEvent("realtime_lang_exchange")
                fromLang = from
                // "auto" is never passed on to the translator; the source falls back to "zh".
                if (from == "auto") {
                    fromLang = "zh"
                }
                toLang = to
                if (TranslatorManager.translator is RealtimeTranslator) {
                    TranslatorManager.translator.setLanguages(fromLang, toLang)
                    TranslatorManager.translator.sendText(TranslatorManager.translator.languageChangeMessage())
                } else {
                    stopTranslation()
                }
            }
        }

        binding.micButton.setOnClickListener {
            FunReportSdk.getInstance().reportEvent("realtime_mic")
            // Returns without any VIP check or state change when recording permission is missing.
            if (!hasRecordPermission()) return@setOnClickListener
            requireVipAccess(this@RealtimePage, "realtime") {
                // The flag given by requireVipAccess only decides whether the payment event is
                // reported; the toggle below runs either way.
                if (it) {
                    FunReportSdk.getInstance().reportEvent("pay_tscy_s")
                }
                // stopTranslation does not clear isRunning itself, so the flag is reset here.
                if (isRunning) {
                    FunReportSdk.getInstance().reportEvent("realtime_stop")
                    stopTranslation()
                    isRunning = false
                } else {
                    isRunning = true
                    TranslatorManager.translator.start(fromLang, toLang)
                    binding.micButton.setImageResource(R.drawable.icon_realtime_pause)
                    binding.tipsText.setText(R.string.click_mic_to_pause)
                    binding.tvState.setText(R.string.connecting)
                }
            }
        }

        TranslatorManager.translator.setTranslateListener(object : BaseRealtimeTranslator.Listener {
            override fun onVolume(volume: Double) {
                // Volume is scaled by 5 for the wave peak, so 0.2 becomes 1.0.
                binding.waveView.setPeak((volume * 5).toFloat())
            }

            override fun onRecordingStopped() {}

            override fun onResult(source: String, target: String, sentenceFinish: Boolean) {
                binding.bottomView.visibility = View.VISIBLE
                binding.recyclerView.visibility = View.VISIBLE
                binding.tvState.visibility = View.GONE
                sourceAdapter.setTexts(source, target)

                // A finished sentence moves into the history list once the next result arrives
                pendingSentence?.let {
                    resultAdapter.addPair(it)
                    pendingSentence = null
                }
                if (sentenceFinish) {
                    pendingSentence = source to target
                }
                scrollToLatest()
            }

            override fun onDisconnected() {
                // A dropped connection resets the UI and the running flag, so the next mic tap
                // starts a new session.
                stopTranslation()
                isRunning = false
            }

            override fun onConnected() {
                binding.waveView.startAnimation()
                // Shows the source language as cleanLanguageName formats it, such as for "zh".
                binding.tvState.setText(getString(R.string.realtime_start_speak, cleanLanguageName(fromLang)))
            }
        })

        binding.tvState.setText(R.string.click_mic_to_speak)
    }

    override fun onPause() {
        super.onPause()
        // Stops recording while the page is in the background but keeps the translator.
        TranslatorManager.translator.stopRecord()
    }

    override fun onDestroy() {
        // Frees the shared translator before the activity is torn down.
        TranslatorManager.translator.release()
        super.onDestroy()
    }

    private var isRunning = false
    private var pendingSentence: Pair<String, String>? = null

    /**
     * Resets the mic icon, wave and texts to their idle state; callers must reset isRunning.
     */
    fun stopTranslation() {
        TranslatorManager.translator.stopRecord()
        binding.micButton.setImageResource(R.drawable.icon_realtime_play)
        binding.waveView.stopAnimation()
        binding.tipsText.setText(R.string.click_mic_to_speak)
        binding.tvState.setText(R.string.click_mic_to_speak)
    }

    fun scrollToLatest() {
        // Posting waits until the adapters' latest changes are laid out. The target position is
        // the history count, so with 3 history pairs it scrolls to row 3, the first row after the
        // history.
        binding.recyclerView.post {
            binding.recyclerView.scrollToPosition(resultAdapter.itemCount)
        }
    }

}
