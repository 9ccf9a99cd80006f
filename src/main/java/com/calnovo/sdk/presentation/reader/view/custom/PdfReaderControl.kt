/*
 * One PDFViewCtrl fills this frame, and a 1-based current page picks which file to open. showPage
 * loads that page's file from the issue's base path and tells the listener before and after the
 * switch. The issue is set first; then openCurrentIssue or setCurrentPage shows a page. When no
 * document is open, downloaderResponseEvent tries the current page again. pause, resume,
 * purgeMemory and destroy pass straight through to the view.
 */
package com.calnovo.sdk.presentation.reader.view.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.calnovo.sdk.domain.model.external.IssueInformation
import com.calnovo.sdk.domain.repository.FileSystemRepository
import com.calnovo.sdk.presentation.common.util.UIUtilsSDK
import com.pdftron.common.PDFNetException
import com.pdftron.pdf.PDFDoc
import com.pdftron.pdf.PDFViewCtrl
import java.io.File

/**
 * The reader's page area: the issue's downloaded page files (page_N.pdf, N from 1) shown one at a
 * time in PDFTron's view. A page not downloaded yet is not shown.
 */
class PdfReaderControl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val viewCtrl = PDFViewCtrl(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
    private var listener: PdfControlListener? = null
    private var issue: IssueInformation? = null
    private var fileSystemRepository: FileSystemRepository? = null
    /**
     * Starts at 1 because the page files are numbered from 1.
     */
    private var currentPage = 1

    fun setPdfCtrlListeners(listener: PdfControlListener) {
        this.listener = listener
    }

    fun setFileSystemRepository(fileSystemRepository: FileSystemRepository) {
        this.fileSystemRepository = fileSystemRepository
    }

    fun setIssue(issue: IssueInformation) {
        this.issue = issue
    }

    fun openIssue(issue: IssueInformation) {
        setIssue(issue)
        openCurrentIssue()
    }

    /** False while the current page is not downloaded. */
    fun openCurrentIssue(): Boolean = showPage(currentPage)

    fun existAtLeastOnePage() = issue != null && pageFile(1).exists()

    fun getCurrentPage() = currentPage

    fun setCurrentPage(page: Int) {
        // Page 0 or below becomes 1, so landscape row 0 (0 * 2 = 0) opens page_1.pdf, the cover,
        // and row 2 opens page 4.
        currentPage = page.coerceAtLeast(1)
        showPage(currentPage)
    }

    /** A row of the thumbnail strip: a spread in landscape (the cover alone), else a page. */
    fun setPdfPageByRelativePosition(position: Int) =
        setCurrentPage(if (UIUtilsSDK.isLandscape(context)) position * 2 else position + 1)

    fun downloaderResponseEvent(responseCode: Int) {
        // Only a code of 0 triggers a retry, and only while nothing is shown, so a page already
        // open is not reloaded.
        if (responseCode == 0 && viewCtrl.doc == null) showPage(currentPage)
    }

    fun onPageClicked() {
        listener?.onPageClicked()
    }

    @Throws(PDFNetException::class)
    fun setRightToLeftLanguage(rightToLeft: Boolean) = viewCtrl.setRightToLeftLanguage(rightToLeft)

    fun pause() = viewCtrl.pause()

    fun resume() = viewCtrl.resume()

    fun purgeMemory() = viewCtrl.purgeMemory()

    fun destroy() = viewCtrl.destroy()

    /**
     * Callers check issue for null first, because the !! throws otherwise.
     */
    private fun pageFile(page: Int) = File(issue!!.basePath, "page_$page.pdf")

    private fun showPage(page: Int): Boolean {
        // A missing file returns false before any listener call. currentPage still moves, so it
        // can name a page that is not on screen.
        if (issue == null || !pageFile(page).exists()) return false
        listener?.onBeginPageChange()
        return try {
            viewCtrl.setDoc(PDFDoc(pageFile(page).path))
            listener?.onPageChanged(page)
            true
        } catch (e: PDFNetException) {
            false
        }
    }
}
