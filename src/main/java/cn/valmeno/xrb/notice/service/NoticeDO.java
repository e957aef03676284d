/*
 * Maps one row of notice_table to public fields through the dbmanager column annotations, with id
 * as the primary key and the params column holding a StringList.
 */
package cn.valmeno.xrb.notice.service;

import androidx.annotation.Keep;

import cn.valmeno.xrb.base.service.model.StringList;

import im.valmeno.dbmanager.db.annotation.Column;
import im.valmeno.dbmanager.db.annotation.Table;

@Table(name = "notice_table")
@Keep
public class NoticeDO {

    @Column(isId = true, name = "id")
    public String id;

    /**
     * 操作人 accountId
     */
    @Column(name = "operator_Id")
    public String accountId;

    @Column(name = "type")
    public int operationType;

    @Column(name = "time")
    public long gmtCreate;

    @Column(name = "url")
    public String url;

    @Column(name = "params")
    public StringList param;
}
