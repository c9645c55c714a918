package bean

/** A text message of the V7 chat and its translation (text). status: 0 translating, 1 done, 2 failed. */
class TextBean(var source: String = "", var text: String = "") {
    var status: Int = 0
}
