/*
 * Gson type token that keeps ArrayList<ImageBean> after erasure, for multi-text parsing.
 */
package com.tools.app.v7ui.adapter

import com.google.gson.reflect.TypeToken
import bean.ImageBean

internal class MultiTextBeanListToken : TypeToken<ArrayList<ImageBean>>()
