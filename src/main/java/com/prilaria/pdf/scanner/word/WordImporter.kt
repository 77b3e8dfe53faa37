package com.prilaria.pdf.scanner.word

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Xml
import android.widget.FrameLayout
import com.prilaria.pdf.scanner.LeApplication
import com.prilaria.pdf.scanner.comom.Doc
import com.prilaria.pdf.scanner.pdf.PdfManager
import com.prilaria.pdf.scanner.util.DateUtils
import com.prilaria.pdf.scanner.util.FileUtils
import com.prilaria.pdf.scanner.util.Logger
import org.xmlpull.v1.XmlPullParser
import java.io.File
import java.io.InputStream
import java.util.zip.ZipInputStream

/**
 * Turns a picked Word (.docx) document into page images of the PDF page size in effect and saves
 * them as docs. Runs on the calling thread (callers run it off the main thread); the callback gets
 * the saved docs, or null when the file cannot be read as a Word document.
 */
object WordImporter {
    private val TAG = javaClass.simpleName
    private const val WORD_NS = "http://schemas.openxmlformats.org/wordprocessingml/2006/main"
    // Pages are drawn at 2 pixels per PDF point, with 1 inch margins and 12 pt text.
    private const val SCALE = 2f
    private const val MARGIN = 72f
    private const val FONT_SIZE = 12f

    /** Imports into a new folder, or into [parent]'s folder when it is given. */
    fun importFile(activity: Activity, data: Intent, container: FrameLayout, parent: Doc?, callback: @JvmSuppressWildcards (List<Doc>?) -> Unit) {
        val docs = try {
            val text = activity.contentResolver.openInputStream(data.data!!)!!.use { readText(it) }
            if (text == null) null else savePages(text, parent)
        } catch (e: Exception) {
            Logger.error(TAG, "import failed", e)
            null
        }
        callback(docs)
    }

    /** The text of word/document.xml, one line per paragraph; null when the file has none. */
    private fun readText(input: InputStream): String? {
        val zip = ZipInputStream(input)
        while (true) {
            val entry = zip.nextEntry ?: return null
            if (entry.name == "word/document.xml") {
                break
            }
        }
        val parser = Xml.newPullParser()
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
        parser.setInput(zip, null)
        val text = StringBuilder()
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.namespace != WORD_NS) {
                continue
            }
            if (parser.eventType == XmlPullParser.START_TAG) {
                when (parser.name) {
                    "t" -> text.append(parser.nextText())
                    "tab" -> text.append('\t')
                    "br", "cr" -> text.append('\n')
                }
            } else if (parser.eventType == XmlPullParser.END_TAG && parser.name == "p") {
                text.append('\n')
            }
        }
        return text.toString().trimEnd('\n')
    }

    private fun savePages(text: String, parent: Doc?): List<Doc> {
        val pageSize = PdfManager.loadPageSize().size
        val width = (pageSize.width * SCALE).toInt()
        val height = (pageSize.height * SCALE).toInt()
        val margin = (MARGIN * SCALE).toInt()
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.BLACK
        paint.textSize = FONT_SIZE * SCALE
        @Suppress("DEPRECATION")
        val layout = StaticLayout(text, paint, width - 2 * margin, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)

        val cTime = System.currentTimeMillis()
        val docs = ArrayList<Doc>()
        var line = 0
        while (line < layout.lineCount) {
            // Each page takes the lines that fit between the margins.
            val top = layout.getLineTop(line)
            var end = line + 1
            while (end < layout.lineCount && layout.getLineBottom(end) - top <= height - 2 * margin) {
                end++
            }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            canvas.translate(margin.toFloat(), (margin - top).toFloat())
            canvas.clipRect(0, top, layout.width, layout.getLineBottom(end - 1))
            layout.draw(canvas)
            val file = File(FileUtils.getImageDir(), "word_${cTime}_${docs.size}.jpg")
            val saved = FileUtils.saveBitmap(file, bitmap)
            bitmap.recycle()
            check(saved) { "cannot write $file" }
            val doc = Doc()
            doc.originPath = file.absolutePath
            doc.cropPath = file.absolutePath
            docs.add(doc)
            line = end
        }
        var position = cTime + docs.size
        for (doc in docs) {
            if (parent == null) {
                doc.createTime = cTime
                doc.folderName = "doc " + DateUtils.formatDate(cTime)
            } else {
                doc.createTime = parent.createTime
                doc.folderName = parent.folderName
            }
            doc.position = position--
        }
        LeApplication.getInstance().database.docDao.insertInTx(docs)
        return docs
    }
}
