package com.tools.app

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import org.robolectric.RuntimeEnvironment
import app.binding.ActivityDocTranslateResultV7Binding
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BindingInflateTest {
    @Test
    fun bindingFindsEveryViewOfItsLayout() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val binding = ActivityDocTranslateResultV7Binding.inflate(LayoutInflater.from(context))
        assertSame(binding.download, binding.root.findViewById(R.id.download))
        assertSame(binding.resultContent, binding.root.findViewById(R.id.result_content))
    }
}
