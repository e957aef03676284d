/*
 * Contract for an upload: set the content type, file name and callback, then call start().
 */
package cn.valmeno.xrb.file.service.transfer;

public interface Uploader<Params, Result> {

    Uploader setContentType(String contentType);

    Uploader setFileName(String fileName);

    Uploader setCallback(TransferCallback<Result> callback);

    void start();
}
