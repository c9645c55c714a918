/*
 * Gson type token that keeps ArrayList<ImageBean> after erasure, for multi-image parsing.
 */
package com.tools.app.v7ui.adapter

import com.google.gson.reflect.TypeToken
import bean.ImageBean

internal class MultipleBeanListToken : TypeToken<ArrayList<ImageBean>>()
