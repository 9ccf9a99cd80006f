/*
 * Builds each issue's path as publicationId/issueId under filesDir/calnovo_sdk; issueDirectory
 * does not create the folder.
 */
package com.calnovo.sdk.data.filesystem

import android.app.Application
import com.calnovo.sdk.domain.repository.FileSystemRepository
import java.io.File

/**
 * Issues are stored under the app's files folder, one folder a publication and issue.
 */
class FileSystemRepositoryImpl(application: Application) : FileSystemRepository {

    private val root = File(application.filesDir, "calnovo_sdk")

    override fun issueDirectory(publicationId: Int, issueId: Int) = File(root, "$publicationId/$issueId")

    /**
     * Sums the regular files at any depth; a missing directory sums to 0.
     */
    override fun sizeOfDirectory(directory: File): Long = directory.walk().filter { it.isFile }.sumOf { it.length() }

    override fun deleteDirectory(directory: File) = directory.deleteRecursively()

    /**
     * Removes the stored files of every publication and issue, along with the root folder itself.
     */
    override fun deleteAll() {
        root.deleteRecursively()
    }
}
