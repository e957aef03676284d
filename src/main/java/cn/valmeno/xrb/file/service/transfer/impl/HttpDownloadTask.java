/*
 * Downloads through HttpManager into a local file and relays progress, the downloaded File or an
 * error to the TransferCallback. start() passes fileName and the path of file to
 * HttpManager.download, so both must be set first; a null file fails with a NullPointerException.
 * After success or error the task calls notifyAll on itself, waking any thread waiting on this
 * object.
 */
package cn.valmeno.xrb.file.service.transfer.impl;

import cn.valmeno.xrb.file.service.transfer.AbstractTask;
import cn.valmeno.xrb.file.service.transfer.Task2;

import im.valmeno.httpmanager.HttpException;
import im.valmeno.httpmanager.HttpManager;
import im.valmeno.httpmanager.HttpResult;
import im.valmeno.httpmanager.RequestListener;
import im.valmeno.httpmanager.RequestParams;

import java.io.File;

public class HttpDownloadTask extends AbstractTask<String, File> {

    HttpManager downloader;

    String fileName;

    public HttpDownloadTask(HttpManager downloader) {
        this.downloader = downloader;
    }

    @Override
    public void start() {
        RequestParams params = new RequestParams();
        RequestListener<File> listener = new RequestListener<File>() {
            @Override
            public void onProgress(long current, long total) {
                if (callback != null) {
                    // HttpManager reports (current, total) but TransferCallback takes (total,
                    // transferred), so the arguments are swapped here.
                    callback.onProgress(total, current);
                }
            }

            @Override
            public void onSuccess(HttpResult<File> result) {
                if (callback != null) {
                    // Only status 200 counts as success; any other code, e.g. 404, is reported as
                    // an HttpException carrying that code.
                    if (result.code == 200) {
                        callback.onSuccess(result.body);
                    } else {
                        callback.onFailure(new HttpException(result.code, ""));
                    }
                }
                // Runs with or without a callback, so waiters are released after both success and
                // error.
                notifyFinished();
            }

            @Override
            public void onError(HttpException e, String body) {
                if (callback != null) {
                    callback.onFailure(e);
                }
                notifyFinished();
            }
        };
        downloader.download(fileName, file.getPath(), params, listener);
    }

    public Task2 setFileName(String name) {
        this.fileName = name;
        return this;
    }

    /**
     * notifyAll must be called while holding this object's monitor, otherwise it throws
     * IllegalMonitorStateException, hence synchronized.
     */
    private synchronized void notifyFinished() {
        notifyAll();
    }
}
