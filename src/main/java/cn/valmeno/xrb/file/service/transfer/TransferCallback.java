/*
 * Receives a transfer's result, its progress as total and transferred bytes, or a failure.
 */
package cn.valmeno.xrb.file.service.transfer;

public interface TransferCallback<Result> {

    void onSuccess(Result result);

    void onProgress(long total, long transferred);

    void onFailure(Exception e);
}
