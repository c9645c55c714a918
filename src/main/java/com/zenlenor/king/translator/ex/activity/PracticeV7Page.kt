/*
 * Runs a practice session over a list of Translate7 items, then shows a score. start() fills the
 * companion's shared list, onCreate copies it into dataList, and loadItems fills items and resets
 * the position and the revealed list. Each item shows its source with the answer hidden. Revealing
 * the answer records the item in revealed, which the result screen counts as wrong. From the
 * results the user can restart with only the revealed items or with the whole list.
 */
package com.zenlenor.king.translator.ex.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.core.view.isVisible
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.common.getExtraKey
import com.tools.app.common.speakTranslationWithText
import com.tools.app.db.Translate7
import com.tools.app.utils.SpanUtils
import app.binding.ActivityPracticeV7Binding
import app.binding.PracticeResultBinding

class PracticeV7Page : BaseActivity() {

    companion object {
        /**
         * Carries the list from start() to the new page in memory rather than in the Intent.
         */
        private val sharedItems = mutableListOf<Translate7>()

        fun getItems(): List<Translate7> {
            return sharedItems
        }

        /**
         * Replaces the shared contents rather than appending to them, so only the latest group is
         * practised.
         */
        fun start(context: Context, groupTitle: String, data: List<Translate7>) {
            sharedItems.clear()
            sharedItems.addAll(data)

            context.startActivity(Intent(context, PracticeV7Page::class.java).apply {
                putExtra(getExtraKey(), groupTitle)
            })
        }
    }

    private val binding: ActivityPracticeV7Binding by lazy {
        ActivityPracticeV7Binding.inflate(layoutInflater)
    }

    // Copy of the shared list handed over by start()
    private val dataList by lazy { getItems().toMutableList() }

    /**
     * Stays null until showResult() first inflates the result stub.
     */
    private var resultBinding: PracticeResultBinding? = null

    private var currentIndex = 0
    private val items = mutableListOf<Translate7>()

    /**
     * Items whose answer was shown, each counted once as wrong in the score.
     */
    private val revealed = mutableListOf<Translate7>()

    /**
     * Order matters when list is revealed itself: items copies it before revealed.clear() empties
     * it, so practising the forgotten items still loads all of them.
     */
    private fun loadItems(list: List<Translate7> = dataList) {
        items.clear()
        items.addAll(list)
        currentIndex = 0
        revealed.clear()

        binding.apply {
            mainLayout.isVisible = true
            progressBar.max = items.size
            totalText.text = "/${items.size}"

            resultBinding?.root?.isVisible = false
            showCurrentItem()
        }
    }

    private fun initViews() {
        binding.apply {
            title.text = intent.getStringExtra(getExtraKey()) ?: ""

            closeButton.setOnClickListener { finish() }
            exitButton.setOnClickListener { finish() }
            // On the last item this opens the result instead of moving past the end of items.
            advanceButton.setOnClickListener {
                if (items.lastIndex == currentIndex) {
                    showResult()
                } else {
                    currentIndex++
                    showCurrentItem()
                }
            }
            revealButton.setOnClickListener {
                next.isVisible = true
                target.isVisible = true
                speakTarget.isVisible = true
                // Adds the item only if it is absent, so tapping reveal twice still counts one
                // wrong answer.
                items.getOrNull(currentIndex)?.takeIf { it !in revealed }?.run(revealed::add)
            }
            next.setOnClickListener {
                if (items.lastIndex == currentIndex) {
                    showResult()
                } else {
                    currentIndex++
                    showCurrentItem()
                }
            }
        }
    }

    private fun showResult(): PracticeResultBinding? {
        binding.mainLayout.isVisible = false

        // A ViewStub can be inflated only once, so later results reuse the stored binding and only
        // make it visible again.
        if (resultBinding == null) {
            binding.resultStub.inflate()
            resultBinding = PracticeResultBinding.bind(findViewById(R.id.result))
        }

        return resultBinding?.apply {
            root.isVisible = true

            // Example: 9 items with 2 revealed give correct 7, and 700 / 9 gives 77 percent
            // because the division is on integers.
            val total = items.size
            val wrong = revealed.size
            val correct = total - wrong

            percentText.text = "${(correct * 100) / total}%"
            correctCount.text = SpanUtils()
                .append("$correct").append("/$total${getString(R.string.word)}").setForegroundColor(Color.BLACK)
                .create()
            wrongCount.text = SpanUtils()
                .append("$wrong").append("/$total${getString(R.string.word)}").setForegroundColor(Color.BLACK)
                .create()

            practiceForgot.setOnClickListener {
                loadItems(revealed)
            }

            // Hiding this when nothing was revealed keeps loadItems from getting an empty list.
            practiceForgot.isVisible = revealed.isNotEmpty()

            retryAll.setOnClickListener {
                loadItems(dataList)
            }
        }
    }

    private fun showCurrentItem() {
        items.getOrNull(currentIndex)?.run {
            binding.apply {
                progressBar.progress = currentIndex + 1
                indexText.text = "${currentIndex + 1}"
                target.text = phraseTarget
                sourceText.text = source

                // Each new item starts with the answer hidden, and next appears only after reveal.
                next.isVisible = false
                target.isVisible = false
                speakTarget.isVisible = false

                // The listener is set again for each item, so it speaks the current phraseTarget.
                // The first lambda starts the speaking animation, and the second stops it and
                // restores the play image.
                speakTarget.setOnClickListener {
                    speakTranslationWithText(this@run, phraseTarget, {
                        speakTarget.setAnimation("speak_v7.json")
                        speakTarget.playAnimation()
                    }) {
                        speakTarget.cancelAnimation()
                        speakTarget.setImageResource(R.drawable.img_text_play_v7)
                    }
                }
            }
        }
    }

    override fun isEdgeToEdge(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An empty list, as when the page opens without start(), closes the page before any layout
        // is set.
        if (dataList.isEmpty()) {
            finish()
        } else {
            setContentView(binding.root)
            initViews()
            loadItems()
        }
    }

    override fun onDestroy() {
        // Clears the handed-over list once the page finishes. A page recreated after a configuration
        // change copies it again into its own dataList.
        if (isFinishing) sharedItems.clear()
        super.onDestroy()
    }
}
