/*
 * Base for Task2 implementations that stores the file and callback subclasses use. Both setters
 * return this, so configuration can be chained before a subclass's start().
 */
package cn.valmeno.xrb.file.service.transfer;

import java.io.File;

public abstract class AbstractTask<Params, Result> implements Task2<Params, Result> {

    protected File file;
    protected TransferCallback<Result> callback;

    @Override
    public Task2 setFile(File file) {
        this.file = file;
        return this;
    }

    @Override
    public Task2 setCallback(TransferCallback<Result> callback) {
        this.callback = callback;
        return this;
    }
}
