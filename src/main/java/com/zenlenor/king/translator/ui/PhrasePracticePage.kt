/*
 * Runs a flashcard-style practice session over a list of Translate items handed in through the
 * companion's shared list. start fills sharedData and launches the page, and onCreate copies it
 * into initialData, finishing at once if it is empty. Each item shows its source text: the correct
 * button advances, while the wrong button reveals the target and its speak control and records the
 * item as forgotten. After the last item, showResult shows counts and a percentage and offers a
 * rerun of either the forgotten items or the whole list.
 */
package com.zenlenor.king.translator.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.binding.PhrasePracticeBinding
import app.binding.ResultBinding
import com.airbnb.lottie.LottieAnimationView
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.common.getExtraKey
import com.tools.app.common.speak
import com.tools.app.db.Translate
import com.tools.app.utils.SpanUtils

class PhrasePracticePage : BaseActivity() {

    companion object {
        /**
         * Holds the list across the Intent instead of an extra; start replaces it and onDestroy
         * empties it once the page finishes.
         */
        val sharedData = mutableListOf<Translate>()

        /**
         * Must be used instead of a bare Intent, because onCreate reads the items only from
         * sharedData and finishes when it is empty.
         */
        fun start(context: Context, groupTitle: String, data: List<Translate>) {
            sharedData.clear()
            sharedData.addAll(data)
            Intent(context, PhrasePracticePage::class.java).apply {
                putExtra(getExtraKey(), groupTitle)
            }.let {
                context.startActivity(it)
            }
        }
    }

    private val binding by lazy { PhrasePracticeBinding.inflate(layoutInflater) }
    private var resultBinding: ResultBinding? = null

    override fun isImmersiveMode(): Boolean {
        return true
    }

    // Core data for the session
    private val initialData by lazy { ArrayList(sharedData) }
    private val practiceList = mutableListOf<Translate>()
    /**
     * Zero-based position in practiceList; the screen shows currentIndex + 1.
     */
    private var currentIndex = 0
    private val forgottenItems = mutableListOf<Translate>() // Items marked as forgotten in the current session

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An empty list never reaches setContentView, so every session list is non-empty and the
        // percentage division in showResult never divides by zero.
        if (initialData.isEmpty()) {
            finish()
            return
        }
        setContentView(binding.root)
        initViews()
        startPractice() // Start with the full list initially
    }

    private fun initViews() {
        binding.titleBar.setTitleBackground(Color.TRANSPARENT)
        binding.titleBar.setTitle(intent.getStringExtra(getExtraKey()) ?: "")

        binding.actionButton.setOnClickListener {
            finish()
        }

        // Main interaction buttons
        binding.correctButton.setOnClickListener {
            // On the last item, results replace advancing; with 5 items, lastIndex is 4, so the
            // fifth press on item 4 opens the result.
            if (practiceList.lastIndex == currentIndex) {
                showResult()
            } else {
                currentIndex++
                updateIndex()
            }
        }

        binding.wrongButton.setOnClickListener {
            // Reveals the answer for the current item, and the user moves on with the next button.
            binding.next.isVisible = true
            binding.target.isVisible = true
            binding.speakTarget.isVisible = true
            // Add current item to the "forgotten" list
            practiceList.getOrNull(currentIndex)?.let { currentItem ->
                if (currentItem !in forgottenItems) forgottenItems.add(currentItem)
            }
        }

        // Same advance-or-finish rule as the correct button, reached after the answer was
        // revealed.
        binding.next.setOnClickListener {
            if (practiceList.lastIndex == currentIndex) {
                showResult()
            } else {
                currentIndex++
                updateIndex()
            }
        }
    }

    private fun startPractice(list: List<Translate> = initialData) {
        // Copying happens before forgottenItems is cleared, which matters when list is
        // forgottenItems itself; clearing first would start an empty session.
        practiceList.clear()
        practiceList.addAll(list)
        currentIndex = 0
        forgottenItems.clear() // Clear forgotten items for the new session

        binding.mainLayout.isVisible = true
        // Progress runs from 1 to size, so the bar is full on the last item.
        binding.progressBar.max = practiceList.size
        binding.totalText.text = "/${practiceList.size}"
        // The result view is null on the first run, since the stub is not yet inflated, and is
        // hidden on reruns.
        resultBinding?.root?.isVisible = false
        updateIndex()
    }

    private fun showResult(): ResultBinding? {
        binding.mainLayout.isGone = true
        // A ViewStub can be inflated only once, so the binding is cached and reused on later
        // results.
        if (resultBinding == null) {
            binding.resultStub.inflate()
            resultBinding = ResultBinding.bind(findViewById(R.id.result))
        }
        resultBinding?.apply {
            root.isVisible = true

            // Calculate results based on the number of items in the *current* session list
            val totalCount = practiceList.size
            val forgottenCount = forgottenItems.size
            // Forgotten items are stored without duplicates, so this is never negative; e.g. 8
            // items with 3 forgotten gives 5 correct.
            val correctCount = totalCount - forgottenCount

            // Integer division truncates, so 5 correct out of 8 shows 62%.
            percentText.text = SpanUtils()
                .append("${(correctCount * 100 / totalCount)}")
                .append("%").setForegroundColor(Color.BLACK)
                .create()

            correctText.text = SpanUtils()
                .append("$correctCount/$totalCount")
                .append(getString(R.string.word)).setForegroundColor(Color.BLACK)
                .create()

            forgottenText.text = SpanUtils()
                .append("$forgottenCount/$totalCount")
                .append(getString(R.string.word)).setForegroundColor(Color.BLACK)
                .create()

            practiceForgot.setOnClickListener { _: View? ->
                // Re-run the practice session with only the forgotten items
                startPractice(forgottenItems)
            }
            // Hidden when nothing was forgotten, so a forgotten-only rerun always has items.
            practiceForgot.isVisible = forgottenItems.isNotEmpty()


            retryAllButton.setOnClickListener { _: View? ->
                // Re-run the full practice session from the beginning
                startPractice(initialData)
            }
        }
        return resultBinding
    }

    private fun updateIndex() {
        practiceList.getOrNull(currentIndex)?.also {
            binding.progressBar.progress = currentIndex + 1
            binding.currentText.text = (currentIndex + 1).toString()
            binding.target.text = it.target
            binding.sourceText.text = it.source
            // Each new item starts with the answer, speak control and next button hidden again.
            binding.next.isVisible = false
            binding.target.isVisible = false
            binding.speakTarget.isVisible = false
            // Rebuilt per item so the listener speaks the current Translate; the first lambda
            // plays the speak animation and the second cancels it and restores the speak_active
            // drawable.
            binding.speakTarget.setOnClickListener { v: View? ->
                if (binding.speakTarget is LottieAnimationView) {
                    it.speak({
                        val speakAnimationView =
                            binding.speakTarget as LottieAnimationView?
                        speakAnimationView!!.setImageAssetsFolder("speak/images")
                        speakAnimationView.setAnimation("speak/data.json")
                        speakAnimationView.playAnimation()
                    }, {
                        val speakAnimationView =
                            binding.speakTarget as LottieAnimationView?
                        speakAnimationView!!.cancelAnimation()
                        speakAnimationView.setImageResource(R.drawable.speak_active)
                    })
                } else {
                    it.speak()
                }
            }
        }
    }

    override fun onDestroy() {
        // Cleared only when really finishing, so a recreated page can still lazily copy its items
        // from sharedData.
        if (isFinishing) sharedData.clear()
        super.onDestroy()
    }
}
