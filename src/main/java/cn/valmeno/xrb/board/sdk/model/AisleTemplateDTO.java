/*
 * Plain holder of an aisle template's id, name and describe text.
 */
package cn.valmeno.xrb.board.sdk.model;

import androidx.annotation.Keep;

@Keep
public class AisleTemplateDTO {
    public String id;
    public String name;
    public String describe;
}
