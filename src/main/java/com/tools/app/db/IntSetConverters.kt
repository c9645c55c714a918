/*
 * Stores an Int set as comma-joined text and back; "3,x,1" reads as sorted {1,3}, dropping
 * non-numbers.
 */
package com.tools.app.db

import androidx.room.TypeConverter

class IntSetConverters {
    @TypeConverter
    fun toIntSet(value: String?): Set<Int> {
        return value?.split(",")?.mapNotNull { it.toIntOrNull() }?.toSortedSet()
            ?: mutableSetOf()
    }

    @TypeConverter
    fun fromIntSet(set: Set<Int>?): String = set?.joinToString(",") ?: ""
}
