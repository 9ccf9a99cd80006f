/*
 * The downloader loop calls download once per file. It checks the connection and the download
 * preference, fetches the file's URL with a plain OkHttp client, and writes the body into the
 * issue's directory under the file's name. Only then does it set isDownloaded and save the row, so
 * any failure throws before the row changes and the file stays pending for a later run.
 */
package com.calnovo.sdk.domain.download

import android.content.Context
import com.calnovo.sdk.CalnovoErrorType
import com.calnovo.sdk.domain.model.IssueFile
import com.calnovo.sdk.domain.model.external.IssueInformation
import com.calnovo.sdk.domain.repository.ConnectivityRepository
import com.calnovo.sdk.domain.repository.DatabaseRepository
import com.calnovo.sdk.domain.repository.FileSystemRepository
import com.calnovo.sdk.presentation.dagger.ApplicationComponentSingleton
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Downloads one file of an issue into the issue's folder and marks it downloaded.
 */
class DownloaderEngine(
    private val databaseRepository: DatabaseRepository,
    private val connectivityRepository: ConnectivityRepository,
    private val fileSystemRepository: FileSystemRepository,
    private val context: Context
) {
    /**
     * This client has none of the token interceptor that RetrofitAdapter adds, so file URLs are
     * fetched without an Authorization header.
     */
    private val client = OkHttpClient()

    fun download(issue: IssueInformation, file: IssueFile) {
        if (!connectivityRepository.isConnected) throw CalnovoErrorType.NetworkError("no connection")
        // stops at the next file once downloads over mobile data are switched off while on it
        if (!ApplicationComponentSingleton.getApplicationComponent().preferences().isDownloadAllowed) {
            throw CalnovoErrorType.MobileDataDownloadNotAllowed()
        }
        // The target is the issue's directory plus the file's name, for example page_3.pdf for
        // page 3, as named by IssueDownloaderInteractor.
        val target = File(fileSystemRepository.issueDirectory(issue.publicationId, issue.issueId), file.fileName)
        // use closes the response, and with it the body stream, on both the success path and the
        // error path.
        client.newCall(Request.Builder().url(file.url).build()).execute().use { response ->
            if (!response.isSuccessful) throw CalnovoErrorType.ApiError(response.code, file.url)
            // The directory may not exist yet when this is the first file of an issue.
            target.parentFile?.mkdirs()
            // The body is streamed to disk rather than read into memory. If the copy throws,
            // isDownloaded stays false, so a later run fetches the file again and overwrites what
            // was written.
            target.outputStream().use { response.body!!.byteStream().copyTo(it) }
        }
        // The flag is also set on the caller's object, which DownloaderInteractor reads to work
        // out isPdfDownloadCompleted.
        file.isDownloaded = true
        databaseRepository.updateFile(file)
    }
}
