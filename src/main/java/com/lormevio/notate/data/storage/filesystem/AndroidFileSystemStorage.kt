/*
 * Backs IFileSystemRepository on Android. It builds FileRef paths, opens streams and random-access
 * files through the wrapper's secure reader and writer classes, and shares files with other apps
 * as FPFileProvider content URIs under the given authority. The cache and files directories come
 * from AppStorage for the context. The class holds no mutable state, and each call creates a new
 * object.
 */
package com.lormevio.notate.data.storage.filesystem

import android.content.Context
import android.net.Uri
import androidx.core.content.FPFileProvider
import com.valmelix.transformer.wrapper.AppStorage
import com.valmelix.transformer.wrapper.FileRef
import com.valmelix.transformer.wrapper.SecureFileReader
import com.valmelix.transformer.wrapper.SecureFileWriter
import com.lormevio.notate.model.inline.Authority
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.repository.filesystem.ISecureRandomAccessFile
import java.io.InputStream
import java.io.OutputStream
import java.io.RandomAccessFile

/** The app's files, read and written through the wrapper's secure streams. */
class AndroidFileSystemStorage(
    private val context: Context,
    private val authority: Authority
) : IFileSystemRepository {

    override fun getFile(path: String): FileRef = FileRef(path)

    /**
     * The fileRef argument comes first in the constructor call, the reverse of this method's
     * parameter order.
     */
    override fun getFile(path: String, fileRef: FileRef): FileRef = FileRef(fileRef, path)

    /** A content URI that other apps may be granted, under the app's FileProvider authority. */
    override fun getFileUri(file: FileRef): Uri = FPFileProvider.getUriForFile(context, authority.value, file)

    override fun getCacheDir(): FileRef = AppStorage.getCacheDir(context)

    /**
     * Each call opens a new stream, which the caller owns and must close.
     */
    override fun getFileInputStream(file: FileRef): InputStream = SecureFileReader(file)

    /**
     * Any FileRef is accepted here, not only photo paths, and the caller must close the returned
     * writer.
     */
    override fun getFileOutputStream(photoPath: FileRef): OutputStream = SecureFileWriter(photoPath)

    /**
     * The mode goes unchanged to RandomAccessFile, which accepts only "r", "rw", "rws" or "rwd"
     * and throws IllegalArgumentException for anything else.
     */
    override fun getRandomAccessFile(file: FileRef, mode: String): ISecureRandomAccessFile =
        SecureRandomAccessFile(file, mode)

    /**
     * Returns the same FileRef untouched.
     */
    override fun secureFile(file: FileRef): FileRef = file

    override fun getRootAppFilesPath(): String = AppStorage.getFilesDir(context).absolutePath

    /**
     * The temp file goes into the directory returned by getCacheDir.
     */
    override fun createTempFileInCache(prefix: String, suffix: String): FileRef =
        FileRef.createTempFile(prefix, suffix, getCacheDir())

    /**
     * All reading and writing is inherited from RandomAccessFile, and no members are added.
     */
    private class SecureRandomAccessFile(file: FileRef, mode: String) :
        RandomAccessFile(file, mode), ISecureRandomAccessFile
}
