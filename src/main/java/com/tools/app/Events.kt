package com.tools.app

/** Keys and event objects passed on the FlowBus. */

enum class HomeTarget { HOME }

enum class AppEvent { configLoaded }

enum class AppEvents { DOC_RECORD_CLICK, RECORD_SELECTED }

enum class ReportEvent { PIC_TRANSLATION_CHANGED, RECORD_SAVED, CLOSE_PAGE, CLOSE_CAMERA_PAGE, docChanged }

enum class SaveEvent { SAVE }

object SessionReadyEvent

object CameraReadyEvent

object EventKeys {
    /** Posted by the document records list as it opens a record: an unsaved result under it is stored. */
    val DOC_RECORD_CLICK = AppEvents.DOC_RECORD_CLICK
    const val VIP_CHANGED = "VIP_CHANGED"
    const val VIP_STATUS = "VIP_STATUS"
    const val HOME_REFRESH = "HOME_REFRESH"
}

object FlowKeys {
    const val docUpdate = "docUpdate"
}

object Event {
    /** State of an offline language package; posted under the class's simple name. */
    data class OfflineLangPackageEvent(val state: Int) {
        companion object {
            fun refreshEvent() = OfflineLangPackageEvent(0)
            fun downloading() = OfflineLangPackageEvent(1)
            fun installing() = OfflineLangPackageEvent(2)
        }
    }
}
