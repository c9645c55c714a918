package common

typealias PayDialog = com.tools.app.v7ui.dialog.MessageDialog
