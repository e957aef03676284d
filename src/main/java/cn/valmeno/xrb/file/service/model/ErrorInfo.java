/*
 * Carries an error message, set from the first constructor argument.
 */
package cn.valmeno.xrb.file.service.model;

public class ErrorInfo {

    public String message;

    public ErrorInfo(String storage, Exception e) {
        this.message = storage;
    }
}
