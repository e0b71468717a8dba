/*
 * Deletes a note's files, or one attachment file, off the caller's thread by queuing tasks on a
 * pool of three worker threads fed by an unbounded queue. Each post method builds a fresh task,
 * loads it with the ids and hands it to the executor. Queued tasks may run concurrently and in any
 * order. Both task types find their paths through AttachmentFileProvider using the shared
 * repository.
 */
package com.lormevio.notate.db;

import com.valmelix.transformer.wrapper.FileRef;
import com.fenrobex.ews.attachments.AttachmentFileProvider;
import com.lormevio.notate.repository.filesystem.IFileSystemRepository;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileCleaner {

    private final IFileSystemRepository mFileSystemRepository;
    private LinkedBlockingQueue<Runnable> mCleanerQueue;
    private ThreadPoolExecutor mCleanExecutor;

    public FileCleaner(IFileSystemRepository mFileSystemRepository) {
        this.mFileSystemRepository = mFileSystemRepository;
        mCleanerQueue = new LinkedBlockingQueue<>();
        // Core and maximum size are both 3, so the pool never grows past three threads; extra
        // tasks wait in the unbounded queue instead of being rejected.
        mCleanExecutor = new ThreadPoolExecutor(3, 3,
                0L, TimeUnit.MILLISECONDS,
                mCleanerQueue);
    }

    public void postNoteRemove(long noteId) {
        // A new task per call keeps each queued removal's ids separate from the others.
        FileCleanTask task = new FileCleanTask();
        task.set(noteId);
        mCleanExecutor.execute(task);
    }

    public void postAttachmentRemove(long noteId, String attachmentCid) {
        AttachmentCleanTask task = new AttachmentCleanTask();
        task.set(noteId, attachmentCid);
        mCleanExecutor.execute(task);
    }

    public class AttachmentCleanTask implements Runnable {

        private long mNoteId;
        private String mAttachmentCid;

        public void set(long noteId, String attachmentCid) {
            mNoteId = noteId;
            mAttachmentCid = attachmentCid;
        }

        @Override
        public void run() {
            // Resolves the single attachment file by note id and content id, leaving the rest of
            // the note's directory in place.
            FileRef attachmentFile = AttachmentFileProvider
                    .getFileForAttachment(mFileSystemRepository, mNoteId, mAttachmentCid);
            attachmentFile.delete();
        }
    }

    public class FileCleanTask implements Runnable {
        private long mNoteId;

        public void set(long noteId) {
            mNoteId = noteId;
        }

        @Override
        public void run() {
            // Starts from the note's whole directory, so every file stored for that note is
            // removed.
            remove(AttachmentFileProvider.getNoteDir(mFileSystemRepository, mNoteId));
        }

        // Deletes the file, or the directory with all its contents
        private void remove(FileRef file) {
            // Children go first so each directory is emptied before its own delete; for dir A
            // holding file x and dir B with file y, the order is x, y, B, then A. A null listing
            // skips the loop but still tries the delete.
            if (file.isDirectory()) {
                File[] ff = file.listFiles();
                if (ff != null) {
                    for (File f : ff) {
                        remove(new FileRef(f));
                    }
                }
            }
            file.delete();
        }
    }
}
