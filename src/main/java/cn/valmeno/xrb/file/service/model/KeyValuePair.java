/*
 * Simple pair of a string key and a string value, both public and mutable.
 */
package cn.valmeno.xrb.file.service.model;

public class KeyValuePair {

    public String key;

    public String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
