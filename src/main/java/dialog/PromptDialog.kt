package dialog

typealias PromptDialog = com.tools.app.v7ui.dialog.MessageDialog
