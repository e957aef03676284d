/*
 * Serializes work across processes with an exclusive lock on a named file under the app's database
 * path. acquire blocks until the lock is granted and throws IllegalStateException on I/O failure;
 * release frees the lock and closes the stream, only logging errors. Each acquire overwrites the
 * stored stream and lock, so acquire and release must alternate on one instance.
 */
package cn.valmeno.xrb.base.service.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

public class FileLocker {
    File lockFile;
    FileLock fileLock;
    FileOutputStream lockStream;

    public FileLocker(File lockFile) {
        this.lockFile = lockFile;
    }

    public static File getLockFile(Context context, String name) {
        // The path is the database path for "Lock" plus "/name.lock", e.g. name "sync" gives
        // ".../Lock/sync.lock".
        File file = new File(context.getDatabasePath("Lock") + File.separator + name + ".lock");
        if (!file.exists()) {
            File dir = file.getParentFile();
            // A plain file sitting where the directory belongs is removed so mkdirs can create the
            // directory.
            if (!dir.isDirectory()) {
                dir.delete();
            }
            dir.mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return file;
    }

    public void release() {
        releaseLock(lockStream, fileLock);
    }

    public void acquire() {
        try {
            // Opening the stream truncates the file; lock() blocks until no other process holds
            // the lock.
            lockStream = new FileOutputStream(lockFile);
            fileLock = lockStream.getChannel().lock();
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("Unable to lock file: " + lockFile, e);
        }
        QtLog.logWarn("locked.File:" + lockFile);
    }

    private void releaseLock(FileOutputStream fileStream, FileLock fileLock) {
        QtLog.logWarn("releaseFileLock");
        if (fileLock != null) {
            try {
                fileLock.release();
            } catch (IOException e) {
                QtLog.logError(e.getMessage());
            }
        }

        if (fileStream != null) {
            try {
                fileStream.close();
            } catch (IOException e) {
                QtLog.logError(e.getMessage());
            }
        }

    }


}
