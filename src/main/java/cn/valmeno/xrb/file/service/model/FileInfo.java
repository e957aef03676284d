/*
 * Model holding a single file URL as a public field.
 */
package cn.valmeno.xrb.file.service.model;

public class FileInfo {

    public String url;
}
