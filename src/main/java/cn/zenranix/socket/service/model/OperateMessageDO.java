/*
 * A row of message_operate_action keyed by local_id, storing a service name, an integer cmd and a
 * string body. toString prints all four fields for logging.
 */
package cn.zenranix.socket.service.model;

import im.valmeno.dbmanager.db.annotation.Column;
import im.valmeno.dbmanager.db.annotation.Table;

@Table(name = "message_operate_action")
public class OperateMessageDO {
  @Column(name = "body")
  public String body;
  @Column(isId = true, name = "local_id")
  public String localId;
  @Column(name = "service")
  public String service;
  @Column(name = "cmd")
  public int cmd;

  @Override
  public String toString() {
    return "OperateMessageDO{"
        + "localId='"
        + localId
        + '\''
        + ", service='"
        + service
        + '\''
        + ", cmd="
        + cmd
        + ", body='"
        + body
        + '\''
        + '}';
  }
}
