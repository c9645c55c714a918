package com.tools.app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.util.Pair
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.FragmentMain3Binding
import com.tools.app.base.BaseFragment
import com.tools.app.db.AppDatabase
import com.tools.app.ui.adapter.HomeTextAdapter2
import com.tools.app.ui.dialog.MeDialog
import com.zenlenor.king.translator.ui.OcrCameraPage
import com.zenlenor.king.translator.ui.RecordPage
import com.zenlenor.king.translator.ui.TranslatePage
import com.zenlenor.king.translator.ui.vip.VipPage
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/** The default home: text entry, voice, camera, the ten latest translations and the Me dialog. */
class MainFragment : BaseFragment() {
    private val binding by lazy { FragmentMain3Binding.inflate(layoutInflater) }
    private val adapter = HomeTextAdapter2 { TranslatePage.startWithTranslate(hostActivity, it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.layoutManager = LinearLayoutManager(hostActivity)
        binding.recyclerView.adapter = adapter
        binding.translateButton.setOnClickListener {
            val text = binding.inputText.text.toString().trim()
            TranslatePage.start(hostActivity, 3, text, Pair(binding.inputText, binding.inputText.transitionName))
        }
        binding.recordButton.setOnClickListener { RecordPage.start(hostActivity) }
        binding.cameraButton.setOnClickListener { OcrCameraPage.start(hostActivity, "CAMERA") }
        binding.settingButton.setOnClickListener { MeDialog(hostActivity).show() }
        binding.vipCard.setOnClickListener { VipPage.start(hostActivity, "banner") }
        lifecycleScope.launch {
            AppDatabase.getInstance().translateDao().getRecent(10).collectLatest { adapter.submitList(ArrayList(it)) }
        }
    }
}
