package com.tools.app.v7ui.activity

import bean.ImageBean
import com.google.gson.reflect.TypeToken
import com.tools.app.common.gson
import com.tools.app.db.Translate7

/**
 * The anonymous subclass keeps ArrayList<ImageBean> as the type, so Gson can build ImageBean
 * elements.
 */
internal class ImageBeanListToken : TypeToken<ArrayList<ImageBean>>()

/** The pictures of a feed row: one for a single picture (type 1), else the row's list. */
internal fun Translate7.imageBeans(): ArrayList<ImageBean> =
    if (type == 1) arrayListOf(gson().fromJson(source, ImageBean::class.java))
    else gson().fromJson(source, ImageBeanListToken().type)
