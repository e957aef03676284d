/*
 * Base for Uploader implementations that holds the file, file name and content type subclasses
 * read while uploading. Each setter stores its value and returns this for chaining, and
 * setCallback and start are left to subclasses.
 */
package cn.valmeno.xrb.file.service.transfer;

import java.io.File;

public abstract class AbstractUploader<P, R> implements Uploader<P, R> {

    protected File file;
    protected String fileName;
    protected String contentType;

    public Uploader setFile(File file) {
        this.file = file;
        return this;
    }

    @Override
    public Uploader setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    @Override
    public Uploader setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }
}
