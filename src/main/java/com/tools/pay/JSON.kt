/*
 * Holds one shared Gson instance that the pay module reuses for every parse and serialization.
 */
package com.tools.pay

import com.google.gson.Gson

internal object JSON {
    private val gson = Gson()

    fun get(): Gson = gson
}
