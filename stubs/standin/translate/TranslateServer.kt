/*
 * Stand-in for the translation servers the app calls (service.example and fanyi-api.baidu.com),
 * on 127.0.0.1 and a free port; the system property translator.server points the app at it.
 * Every answer is computed from the request: text in a language L is taken to be English with its
 * letters shifted by shift(L), so translating shifts letters from one language to the other;
 * speech, pictures and realtime audio are "heard" as their length, size and loudness; a document
 * comes back a file of its kind with the text it shows translated (PDF pages through PDFBox, the
 * XML parts of .docx, .xlsx and .pptx, the text runs of the old binary formats in place, byte for
 * byte); speech synthesis makes a tone as long as the text. It serves text, speech, picture and
 * document translation, TTS, the offline packages, the content check and the realtime WebSocket.
 */
package standin.translate

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO
import kotlin.math.sin
import kotlin.math.sqrt
import org.apache.pdfbox.Loader
import org.apache.pdfbox.contentstream.operator.Operator
import org.apache.pdfbox.cos.COSArray
import org.apache.pdfbox.cos.COSBase
import org.apache.pdfbox.cos.COSName
import org.apache.pdfbox.cos.COSString
import org.apache.pdfbox.pdfparser.PDFStreamParser
import org.apache.pdfbox.pdfwriter.ContentStreamWriter
import org.apache.pdfbox.pdfwriter.compress.CompressParameters
import org.apache.pdfbox.pdmodel.PDResources
import org.apache.pdfbox.pdmodel.common.PDStream
import org.apache.pdfbox.pdmodel.font.PDFont
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject
import org.apache.poi.poifs.filesystem.POIFSFileSystem
import org.json.JSONArray
import org.json.JSONObject

class TranslateServer : Closeable {

    private val socket = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
    private val pool = Executors.newCachedThreadPool { Thread(it, "translate-server").apply { isDaemon = true } }
    private val files = ConcurrentHashMap<String, ByteArray>()
    val url = "http://127.0.0.1:${socket.localPort}"

    /** Accepts connections and points the app at this server. */
    fun start(): TranslateServer {
        pool.execute {
            while (!socket.isClosed) {
                val client = runCatching { socket.accept() }.getOrNull() ?: break
                pool.execute { client.use { serve(it) } }
            }
        }
        System.setProperty(PROPERTY, url)
        return this
    }

    override fun close() {
        socket.close()
        pool.shutdownNow()
    }

    private class Request(
        val method: String, val path: String, val query: Map<String, String>,
        val headers: Map<String, String>, val body: ByteArray
    ) {
        /** Form fields and multipart parts (as ISO-8859-1 text, so file bytes stay whole). */
        val fields: Map<String, String> by lazy {
            val type = headers["content-type"].orEmpty()
            when {
                type.startsWith("multipart/") -> {
                    val boundary = "--" + type.substringAfter("boundary=")
                    String(body, Charsets.ISO_8859_1).split(boundary).mapNotNull { part ->
                        val head = part.substringBefore("\r\n\r\n", "")
                        val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
                        name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
                    }.toMap()
                }
                else -> parseQuery(String(body), "ISO-8859-1")
            }
        }

        fun text(name: String) = String(fields[name].orEmpty().toByteArray(Charsets.ISO_8859_1))
        fun file() = fields["file"].orEmpty().toByteArray(Charsets.ISO_8859_1)
        fun fileName() = Regex("filename=\"([^\"]*)\"").find(String(body, Charsets.UTF_8))?.groupValues?.get(1) ?: "file"
        fun base() = "http://" + headers["host"]
    }

    private fun serve(client: Socket) {
        val input = DataInputStream(BufferedInputStream(client.getInputStream()))
        val requestLine = readLine(input) ?: return
        val headers = generateSequence { readLine(input)?.takeIf { it.isNotEmpty() } }
            .associate { it.substringBefore(":").trim().lowercase() to it.substringAfter(":").trim() }
        val body = ByteArray(headers["content-length"]?.toInt() ?: 0).also { input.readFully(it) }
        val target = requestLine.split(" ")[1]
        val request = Request(
            requestLine.substringBefore(" "), target.substringBefore("?"),
            parseQuery(target.substringAfter("?", "")), headers, body
        )
        val out = client.getOutputStream()
        if (headers["upgrade"].equals("websocket", true)) return realtime(request, input, out)
        val name = request.path.substringAfterLast("/")
        val answer: Any? = runCatching {
            when {
                request.path.startsWith("/files/") -> files[name]
                name == "ai" -> JSONObject().put("result", JSONObject().put("conclusionType", check(request.text("text"))).toString())
                name == "text" || name == "translate" -> text(request)
                name == "speech" -> speech(request)
                name == "image" -> image(request)
                name == "doc" -> doc(request)
                name == "tts" -> tts(request)
                name == "package" -> JSONObject().put("lang", request.query["lang"]).put("letters", letters(request.query["lang"].orEmpty()))
                else -> null
            }
        }.getOrNull()
        val bytes = when (answer) {
            is ByteArray -> answer
            null -> null
            else -> answer.toString().toByteArray()
        }
        val status = if (bytes == null) "404 Not Found" else "200 OK"
        val type = if (answer is ByteArray) "application/octet-stream" else "application/json; charset=utf-8"
        out.write("HTTP/1.1 $status\r\nContent-Type: $type\r\nContent-Length: ${bytes?.size ?: 0}\r\nConnection: close\r\n\r\n".toByteArray())
        bytes?.let { out.write(it) }
        out.flush()
    }

    /** 2 (refused) for text holding a refused word, 1 (accepted) otherwise. */
    private fun check(text: String) = if (text.lowercase().split(Regex("\\W+")).any { it in REFUSED }) 2 else 1

    /**
     * Reads only q, from and to, so appid, salt and sign go unchecked, whereas Baidu's translate
     * API refuses a request whose sign does not match.
     */
    private fun text(request: Request): JSONObject {
        // Here auto always means English, whereas Baidu detects the source language and reports
        // what it found in from.
        val from = request.text("from").let { if (it == "auto") "en" else it }
        val to = request.text("to")
        val lines = JSONArray()
        request.text("q").lines().forEach { lines.put(JSONObject().put("src", it).put("dst", translate(it, from, to))) }
        return JSONObject().put("from", from).put("to", to).put("trans_result", lines)
    }

    /** A WAV is heard as its length and loudness; the answer carries the synthesised target too. */
    private fun speech(request: Request): JSONObject {
        val pcm = request.file().drop(44).toByteArray()
        val heard = "voice of %.1f seconds at level %d".format(pcm.size / 32000.0, level(pcm))
        val from = request.text("from").let { if (it == "auto") "en" else it }
        val target = translate(heard, "en", request.text("to"))
        return JSONObject().put("source", translate(heard, "en", from)).put("target", target)
            .put("tts", store("wav", tone(target)).let { request.base() + it })
    }

    /** A picture is read as its size; the translation band is pasted over its middle. */
    private fun image(request: Request): JSONObject {
        val picture = ImageIO.read(ByteArrayInputStream(request.file())) ?: error("not a picture")
        val heard = "picture of ${picture.width} by ${picture.height} pixels"
        val from = request.text("from").let { if (it == "auto") "en" else it }
        val to = request.text("to")
        val pasted = BufferedImage(picture.width, picture.height, BufferedImage.TYPE_INT_RGB)
        pasted.createGraphics().apply {
            drawImage(picture, 0, 0, null)
            color = Color.WHITE
            // The band stays blank, with no translated text drawn on it, whereas Baidu's pasteImg
            // shows the translation laid over the picture.
            fillRect(0, picture.height / 3, picture.width, picture.height / 3)
            dispose()
        }
        val png = ByteArrayOutputStream().also { ImageIO.write(pasted, "png", it) }.toByteArray()
        return JSONObject().put("from", from).put("to", to)
            .put("sumSrc", translate(heard, "en", from)).put("sumDst", translate(heard, "en", to))
            .put("pasteImg", Base64.getEncoder().encodeToString(png))
    }

    /** A document comes back as a file of its kind, only the text that it shows translated. */
    private fun doc(request: Request): JSONObject {
        val from = request.text("from").let { if (it == "auto") "en" else it }
        val to = request.text("to")
        val name = request.fileName()
        val format = name.substringAfterLast(".", "txt")
        val shift = { text: String -> translate(text, from, to) }
        val translated = when (format.lowercase()) {
            "pdf" -> pdf(request.file(), shift)
            "docx", "xlsx", "pptx" -> ooxml(request.file(), shift)
            "doc", "xls", "ppt" -> ole(request.file(), shift)
            else -> String(request.file()).lines().joinToString("\n", transform = shift).toByteArray()
        }
        return JSONObject().put("title", name).put("format", format).put("srcLang", from).put("dstLang", to)
            .put("size", translated.size).put("dstUrl", request.base() + store(format, translated))
    }

    /** The strings its pages and their forms show, each character through its font, saved uncompressed. */
    private fun pdf(bytes: ByteArray, shift: (String) -> String): ByteArray = Loader.loadPDF(bytes).use { doc ->
        val done = HashSet<COSBase>()
        fun rewrite(tokens: MutableList<Any?>, resources: PDResources?) {
            var font: PDFont? = null
            val saved = ArrayDeque<PDFont?>()
            fun text(s: COSString): COSString {
                val f = font!!
                val input = ByteArrayInputStream(s.bytes)
                val out = ByteArrayOutputStream()
                while (input.available() > 0) {
                    val start = s.bytes.size - input.available()
                    val code = f.readCode(input)
                    val raw = s.bytes.copyOfRange(start, s.bytes.size - input.available())
                    val shown = f.toUnicode(code)
                    val translated = shown?.let(shift)?.takeIf { it != shown }
                    // a letter the font has no glyph for stays as it was
                    out.write(translated?.let { runCatching { f.encode(it) }.getOrNull() } ?: raw)
                }
                return COSString(out.toByteArray())
            }
            tokens.forEachIndexed { i, token ->
                when ((token as? Operator)?.name) {
                    "q" -> saved.addLast(font)
                    "Q" -> if (saved.isNotEmpty()) font = saved.removeLast()
                    "Tf" -> font = (tokens.getOrNull(i - 2) as? COSName)?.let { resources?.getFont(it) }
                    "Tj", "'", "\"" -> if (font != null) (tokens.getOrNull(i - 1) as? COSString)?.let { tokens[i - 1] = text(it) }
                    "TJ" -> if (font != null) (tokens.getOrNull(i - 1) as? COSArray)?.let { a ->
                        for (j in 0 until a.size()) (a[j] as? COSString)?.let { a[j] = text(it) }
                    }
                }
            }
            resources?.xObjectNames?.map { resources.getXObject(it) }?.filterIsInstance<PDFormXObject>()?.forEach { form ->
                if (!done.add(form.cosObject)) return@forEach
                val parsed = PDFStreamParser(form).parse()
                rewrite(parsed, form.resources)
                form.contentStream.createOutputStream(COSName.FLATE_DECODE).use { ContentStreamWriter(it).writeTokens(parsed) }
            }
        }
        for (page in doc.pages) {
            val tokens = PDFStreamParser(page).parse()
            rewrite(tokens, page.resources)
            page.setContents(PDStream(doc).apply { createOutputStream(COSName.FLATE_DECODE).use { ContentStreamWriter(it).writeTokens(tokens) } })
        }
        // uncompressed, so that each page stays a "/Type /Page" object a reader can count
        ByteArrayOutputStream().also { doc.save(it, CompressParameters.NO_COMPRESSION) }.toByteArray()
    }

    /** The text elements (w:t, a:t, t) of each XML part, zipped again. */
    private fun ooxml(bytes: ByteArray, shift: (String) -> String): ByteArray {
        val out = ByteArrayOutputStream()
        ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
            ZipOutputStream(out).use { copy ->
                generateSequence { zip.nextEntry }.forEach { entry ->
                    var data = zip.readBytes()
                    if (entry.name.endsWith(".xml")) data = XML_TEXT.replace(String(data)) { m ->
                        m.groupValues[1] + Regex("&[^;]*;|[^&]+").replace(m.groupValues[3]) { if (it.value[0] == '&') it.value else shift(it.value) } + m.groupValues[4]
                    }.toByteArray()
                    copy.putNextEntry(ZipEntry(entry.name))
                    copy.write(data)
                }
            }
        }
        return out.toByteArray()
    }

    /** Runs of text (8-bit or UTF-16) in the main stream, letters translated in place: every offset holds. */
    private fun ole(bytes: ByteArray, shift: (String) -> String): ByteArray {
        val fs = POIFSFileSystem(ByteArrayInputStream(bytes))
        for (name in listOf("WordDocument", "Workbook", "Book", "PowerPoint Document").filter { fs.root.hasEntry(it) }) {
            val data = String(fs.root.createDocumentInputStream(name).use { it.readBytes() }, Charsets.ISO_8859_1)
            fs.root.createOrUpdateDocument(name, ByteArrayInputStream(OLE_TEXT.replace(data) { shift(it.value) }.toByteArray(Charsets.ISO_8859_1)))
        }
        return ByteArrayOutputStream().also { fs.writeFilesystem(it) }.toByteArray()
    }

    private fun tts(request: Request) =
        JSONObject().put("url", request.base() + store("wav", tone(request.text("text"))))

    private fun store(ext: String, bytes: ByteArray): String {
        val name = "${UUID.randomUUID()}.$ext"
        files[name] = bytes
        return "/files/$name"
    }

    /** The realtime session: START names the languages, binary frames are PCM, FINISH ends it. */
    private fun realtime(request: Request, input: DataInputStream, out: OutputStream) {
        val accept = Base64.getEncoder().encodeToString(
            MessageDigest.getInstance("SHA-1").digest((request.headers["sec-websocket-key"] + WS_GUID).toByteArray())
        )
        out.write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: $accept\r\n\r\n".toByteArray())
        out.flush()
        val output = DataOutputStream(out)
        var from = "en"
        var to = "en"
        val sentence = ByteArrayOutputStream()
        var unsent = 0
        var closed = false
        while (true) {
            val (opcode, data) = runCatching { readFrame(input) }.getOrNull() ?: return
            when (opcode) {
                1 -> {
                    val message = JSONObject(String(data))
                    if (message.optString("type") == "FINISH") {
                        writeFrame(output, 1, JSONObject().put("code", 200).put("data", JSONObject().put("status", "END")).toString().toByteArray())
                        writeFrame(output, 8, byteArrayOf(0x03, 0xE8.toByte()))
                        // The client's closing frame, answering this one, ends the session below.
                        closed = true
                    }
                    from = message.optString("from", from).let { if (it == "auto") "en" else it }
                    to = message.optString("to", to)
                }
                2 -> {
                    sentence.write(data)
                    unsent += data.size
                    // Half a second of audio makes a result; two seconds finish the sentence.
                    if (unsent >= 16000) {
                        unsent = 0
                        val pcm = sentence.toByteArray()
                        val heard = "heard %.1f seconds at level %d".format(pcm.size / 32000.0, level(pcm))
                        val final = pcm.size >= 64000
                        if (final) sentence.reset()
                        val result = JSONObject().put("status", "RESULT").put("final", final)
                            .put("src", translate(heard, "en", from)).put("dst", translate(heard, "en", to))
                        writeFrame(output, 1, JSONObject().put("code", 200).put("data", result).toString().toByteArray())
                    }
                }
                8 -> {
                    if (!closed) writeFrame(output, 8, data)
                    return
                }
                9 -> writeFrame(output, 10, data)
            }
        }
    }

    companion object {
        const val PROPERTY = "translator.server"
        private const val WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11"
        private const val ALPHABET = "abcdefghijklmnopqrstuvwxyz"
        private val REFUSED = setOf("forbidden")
        private val XML_TEXT = Regex("(<((?:\\w+:)?t)(?:\\s[^>]*)?>)([^<]*)(</\\2>)")
        private val OLE_TEXT = Regex("(?:[A-Za-z ,.'!?-]\u0000?){4,}")

        fun shift(lang: String) = if (lang == "en" || lang == "auto") 0 else lang.sumOf { it.code } % 25 + 1

        /** What a, b ... z become in [lang]: the content of its offline package. */
        fun letters(lang: String) = ALPHABET.indices.map { ALPHABET[(it + shift(lang)) % 26] }.joinToString("")

        fun translate(text: String, from: String, to: String): String = text.map { c ->
            val i = ALPHABET.indexOf(c.lowercaseChar())
            if (i < 0) c else {
                val out = ALPHABET[((i - shift(from) + shift(to)) % 26 + 26) % 26]
                if (c.isUpperCase()) out.uppercaseChar() else out
            }
        }.joinToString("")

        private fun parseQuery(query: String, charset: String = "UTF-8") = query.split("&").filter { it.contains("=") }.associate {
            URLDecoder.decode(it.substringBefore("="), charset) to URLDecoder.decode(it.substringAfter("="), charset)
        }

        /** Root mean square of 16-bit little-endian samples, out of 100. */
        private fun level(pcm: ByteArray): Int {
            val samples = ByteBuffer.wrap(pcm, 0, pcm.size and 1.inv()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
            var sum = 0.0
            for (i in 0 until samples.limit()) sum += samples[i].toDouble() * samples[i]
            return (sqrt(sum / samples.limit().coerceAtLeast(1)) * 100 / Short.MAX_VALUE).toInt()
        }

        /** A 440 Hz tone of 100 ms per character, as a 16 kHz WAV. */
        private fun tone(text: String): ByteArray {
            val samples = text.length * 1600
            val data = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
            data.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray())
                .putInt(16).putShort(1).putShort(1).putInt(16000).putInt(32000).putShort(2).putShort(16)
                .put("data".toByteArray()).putInt(samples * 2)
            for (i in 0 until samples) data.putShort((sin(2 * Math.PI * 440 * i / 16000) * 8000).toInt().toShort())
            return data.array()
        }

        private fun readLine(input: DataInputStream): String? {
            val line = ByteArrayOutputStream()
            while (true) {
                val b = input.read()
                if (b < 0) return if (line.size() == 0) null else line.toString()
                if (b == '\n'.code) return line.toString().removeSuffix("\r")
                line.write(b)
            }
        }

        private fun readFrame(input: DataInputStream): Pair<Int, ByteArray> {
            val b0 = input.readUnsignedByte()
            val b1 = input.readUnsignedByte()
            val length = when (val l = b1 and 0x7f) {
                126 -> input.readUnsignedShort()
                127 -> input.readLong().toInt()
                else -> l
            }
            val mask = if (b1 and 0x80 != 0) ByteArray(4).also { input.readFully(it) } else null
            val data = ByteArray(length).also { input.readFully(it) }
            if (mask != null) for (i in data.indices) data[i] = (data[i].toInt() xor mask[i % 4].toInt()).toByte()
            return (b0 and 0x0f) to data
        }

        private fun writeFrame(out: DataOutputStream, opcode: Int, data: ByteArray) {
            out.write(0x80 or opcode)
            when {
                data.size < 126 -> out.write(data.size)
                data.size < 65536 -> out.write(126).also { out.writeShort(data.size) }
                else -> out.write(127).also { out.writeLong(data.size.toLong()) }
            }
            out.write(data)
            out.flush()
        }
    }
}
