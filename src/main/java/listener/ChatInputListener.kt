package listener

/**
 * What the V7 home's input view reports: text and voice sent, the panel opening or the input
 * taking focus, and the taps on its entries.
 */
interface ChatInputListener {
    fun onTextSent(text: String)
    fun onVoiceSent(milliseconds: Long, voicePath: String)
    fun onInputViewStateChanged(isOpen: Boolean)
    fun onInputLayoutChanged()
    fun onPhotoClick()
    fun onCameraClick()
    fun onDocTranslateClick()
    fun onPhraseClick()
    fun onRealtimeClick()
    fun onChatClick()
    fun onHistoryClick()
    fun onOfflineToggle()
}
