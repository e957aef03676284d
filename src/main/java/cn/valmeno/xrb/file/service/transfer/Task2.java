/*
 * Contract for a transfer task: set the file and callback, then call start().
 */
package cn.valmeno.xrb.file.service.transfer;

import java.io.File;

public interface Task2<Params, Result> {

    Task2 setFile(File file);

    Task2 setCallback(TransferCallback<Result> callback);

    void start();
}
