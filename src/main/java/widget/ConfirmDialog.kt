package widget

typealias ConfirmDialog = com.tools.app.v7ui.dialog.MessageDialog
