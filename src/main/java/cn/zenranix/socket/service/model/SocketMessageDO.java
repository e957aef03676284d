/*
 * A row of socket_message whose id column maps to serverId, with body, cmd, ver, service and time
 * columns.
 */
package cn.zenranix.socket.service.model;

import im.valmeno.dbmanager.db.annotation.Column;
import im.valmeno.dbmanager.db.annotation.Table;

@Table(name = "socket_message")
public class SocketMessageDO {
  @Column(name = "body")
  public String body;
  @Column(isId = true, name = "id")
  public String serverId;
  @Column(name = "cmd")
  public int cmd;
  @Column(name = "ver")
  public int ver;
  @Column(name = "service")
  public String service;
  @Column(name = "time")
  public long time;

}
