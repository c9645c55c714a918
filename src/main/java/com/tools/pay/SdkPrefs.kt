/*
 * Keeps SDK state in a private SharedPreferences file named "pay_sdk", opened lazily from
 * PaySdk.context. Each delegated property is a PrefDelegate that pairs a getter function object
 * with a setter. Reads return the stored value or a default, and writes go through edit().apply().
 * Boolean properties with a null default read false when unset, and string properties read "" when
 * unset. putCustomData stores whole maps as JSON under a prefixed key.
 */
package com.tools.pay

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal object SdkPrefs {

    /**
     * Used as the initializer of prefsLazy, so the preferences file is opened only on the first
     * read or write.
     */
    private class SharedPrefsProvider : () -> SharedPreferences {
        override fun invoke(): SharedPreferences {
            return PaySdk.context.getSharedPreferences("pay_sdk", Context.MODE_PRIVATE)
        }

        companion object {

            val instance = SharedPrefsProvider()

        }

    }

    /**
     * Opened on first access, so PaySdk.context must be set before any preference
     * property is read. The default lazy mode is synchronized, so only one instance is created.
     */
    val prefsLazy = lazy(SharedPrefsProvider.instance)

    /**
     * Every getter and setter in this object goes through here, which triggers the lazy open.
     */
    val prefs: SharedPreferences
        get() = prefsLazy.value

    private class BooleanPrefGetter(
        private val store: SdkPrefs,
        private val defaultValue: Boolean?,
    ) : (String) -> Boolean {
        override fun invoke(key: String): Boolean {
            // A null default becomes false; for example, hasRegister reads false until something
            // writes it.
            return store.prefs.getBoolean(key, defaultValue ?: false)
        }
    }

    private class StringPrefGetter(
        private val store: SdkPrefs,
        private val defaultValue: String?,
    ) : (String) -> String {
        override fun invoke(key: String): String {
            // A null default becomes "", so a key that was never written reads as an empty string.
            return store.prefs.getString(key, defaultValue ?: "")
        }
    }

    private class StringPrefSetter(
        private val store: SdkPrefs,
    ) : (String, String) -> Unit {
        override fun invoke(key: String, value: String) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a read right after this sees the new value.
            store.prefs.edit().putString(key, value).apply()
        }
    }

    private class BooleanPrefSetter(
        private val store: SdkPrefs,
    ) : (String, Boolean) -> Unit {
        override fun invoke(key: String, value: Boolean) {
            store.prefs.edit().putBoolean(key, value).apply()
        }
    }

    // Backs a property with a preference entry; the property name is the key when none is given.
    class PrefDelegate<V> internal constructor(
        private val key: String?,
        private val decode: (String) -> V,
        private val encode: (String, V) -> Unit,
    ) : ReadWriteProperty<Any, V> {
        /**
         * An explicit key wins; with a null key the Kotlin property name is the preference key.
         */
        override fun getValue(thisRef: Any, property: KProperty<*>): V {
            return decode(key ?: property.name)
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: V) {
            encode(key ?: property.name, value)
        }
    }

    private fun createBooleanPref(
        thisRef: SdkPrefs,
        key: String?,
        default: Boolean?,
    ) = PrefDelegate<Boolean>(
        key,
        BooleanPrefGetter(thisRef, default),
        BooleanPrefSetter(thisRef)
    )

    /**
     * Builds the getter with a null default, so every string property created here reads "" when
     * unset.
     */
    private fun createStringPref(
        thisRef: SdkPrefs,
        notNull: SdkPrefs,
        key: String?,
    ) = PrefDelegate<String>(
        key = key,
        StringPrefGetter(notNull, null),
        StringPrefSetter(notNull),
    )

    /**
     * The key is joined to the prefix by string concatenation, so a null key stores under
     * "k_custom_null". Non-null data is written as JSON; null data removes the entry. Both
     * branches end with the same single apply.
     */
    fun putCustomData(key: String?, data: Map<String?, Any?>?) {
        (if (data != null) {
            prefs.edit().putString("k_custom_" + key, JSON.get().toJson(data))
        } else {
            prefs.edit().remove("k_custom_" + key)
        }).apply()
    }

    var hasRegister: Boolean by createBooleanPref(this, "k_hasregis", null)

    var isLogin: Boolean by createBooleanPref(this, "k_islgin", null)

    /**
     * Reads true until a value is written.
     */
    var isFirstOpen: Boolean by createBooleanPref(this, "k_isfstop", true)

    var isVip: Boolean by createBooleanPref(this, "k_isvpi", null)

    var notificationSwitch : Boolean by createBooleanPref(this, "k_notienble", true)

    /**
     * The string properties below all read "" until a value is set.
     */
    var deviceToken: String by createStringPref(this, this,"k_pdtk")

    var userId: String by createStringPref(this, this, "k_uid")

    var pushDeviceToken:String by createStringPref(this, this,"k_pualdtk")

    var deviceId: String by createStringPref(this, this, "k_did")


}
