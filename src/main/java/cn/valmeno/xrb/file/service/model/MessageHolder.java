/*
 * Model type constructed from a single failure string argument.
 */
package cn.valmeno.xrb.file.service.model;

public class MessageHolder {

    public MessageHolder(String failure) {

    }
}
