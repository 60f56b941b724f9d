/*
 * Starts one FileDownloader task per entity, all reporting to one callback. A shared counter
 * tracks how many tasks have not yet ended, and downloadCompleted is called once when it reaches
 * zero. The single-entity overload wraps its entity in a list and goes the same way.
 */
package com.ixnevel.corelib.core;

import com.ixnevel.corelib.entity.FileDownloadEntity;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;

/** Downloads files through FileDownloader, each to its entity's filePath. */
public class DownLoadeManagerNew {

    public interface OnDownLoadCallback {
        void downloadFilesFailed(int errorCode, String errorMsg, FileDownloadEntity entity);

        void downloadFilesSuccess(FileDownloadEntity entity);

        void downloadCompleted(ArrayList<FileDownloadEntity> entities);
    }

    private final OnDownLoadCallback callback;

    public DownLoadeManagerNew(OnDownLoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Even for one file, the callback gets both that file's own result and downloadCompleted.
     */
    public void startDownloadTask(FileDownloadEntity entity) {
        ArrayList<FileDownloadEntity> entities = new ArrayList<>();
        entities.add(entity);
        startDownloadTask(entities);
    }

    /** Reports each file, then downloadCompleted once every file has ended. */
    public void startDownloadTask(final ArrayList<FileDownloadEntity> entities) {
        // A one-element array so the anonymous listeners can decrement it. It is shared by all
        // tasks of this call, so with 3 files it counts 3, 2, 1, 0 and fires at 0. An empty list
        // starts no task, so downloadCompleted is never called.
        final int[] pending = {entities.size()};
        for (final FileDownloadEntity entity : entities) {
            FileDownloader.getImpl().create(entity.fileUrl)
                .setPath(entity.filePath)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        callback.downloadFilesSuccess(entity);
                        ended();
                    }

                    // paused and warn count as ended but trigger neither the success nor the
                    // failure callback, so downloadCompleted can come with files that were never
                    // reported.
                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        ended();
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // The error code is the task's status value. A null exception message
                        // becomes the text "null" through String.valueOf.
                        callback.downloadFilesFailed(task.getStatus(), String.valueOf(e.getMessage()), entity);
                        ended();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        ended();
                    }

                    // Every end state calls this once per task, which keeps the count matched to
                    // the number of tasks started.
                    private void ended() {
                        if (--pending[0] == 0) {
                            // The list passed is the one given at the start, with failed and
                            // unfinished entries still in it.
                            callback.downloadCompleted(entities);
                        }
                    }
                })
                .start();
        }
    }
}
