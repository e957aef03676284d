/*
 * Model type constructed from a start offset, a size and a file name.
 */
package cn.valmeno.xrb.file.service.model;

public class PartInfo {

    public PartInfo(long from, long size, String fileName) {
    }
}
