package com.tools.app.v7ui.activity

import bean.ImageBean
import com.google.gson.reflect.TypeToken

/**
 * The anonymous subclass keeps ArrayList<ImageBean> as the type, so Gson can build ImageBean
 * elements.
 */
internal class ImageBeanListToken : TypeToken<ArrayList<ImageBean>>()
