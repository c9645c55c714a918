/*
 * Copies a JSONArray's elements, by getString, into a presized list in order.
 */
package com.tools.app.db

import org.json.JSONArray

fun JSONArray.toStringList(): ArrayList<String> {
    val list = ArrayList<String>(length())
    for (i in 0 until length()) {
        list.add(getString(i))
    }
    return list
}
