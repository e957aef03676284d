/*
 * Model type constructed from a single path string argument.
 */
package cn.valmeno.xrb.file.service.model;

public class TargetPath {

    public TargetPath(String path) {
    }
}
