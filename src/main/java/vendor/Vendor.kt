package vendor

import android.os.Build

fun isHuawei() = "huawei".equals(Build.MANUFACTURER, ignoreCase = true)

fun isHonor() = "honor".equals(Build.MANUFACTURER, ignoreCase = true)
