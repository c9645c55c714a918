/*
 * Base for document viewers: a host calls loadFile with a URL or path and a format, and the
 * subclass may call showLoading and hideLoading around the load. Both loading calls do nothing
 * when the fragment is not attached to a BaseActivity.
 */
package com.tools.app.ui

import androidx.fragment.app.Fragment
import com.tools.app.base.BaseActivity

/**
 * A fragment that shows a document given by URL or path; format names its kind (pdf, docx...).
 * While it loads, the host page's loading indicator shows.
 */
abstract class LoadFileFragment : Fragment() {

    abstract fun loadFile(url: String, format: String)

    fun showLoading() {
        (activity as? BaseActivity)?.showLoading()
    }

    fun hideLoading() {
        (activity as? BaseActivity)?.hideLoading()
    }
}
