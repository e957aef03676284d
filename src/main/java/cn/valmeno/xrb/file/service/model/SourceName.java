/*
 * Model type constructed from a single name string argument.
 */
package cn.valmeno.xrb.file.service.model;

public class SourceName {

    public SourceName(String name) {

    }
}
