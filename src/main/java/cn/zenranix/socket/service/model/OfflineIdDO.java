/*
 * A row of offline_id_table, keyed by id, with a long time value. @Keep keeps the class through
 * code shrinking.
 */
package cn.zenranix.socket.service.model;

import androidx.annotation.Keep;

import im.valmeno.dbmanager.db.annotation.Column;
import im.valmeno.dbmanager.db.annotation.Table;

@Table(name = "offline_id_table")
@Keep
public class OfflineIdDO {
  @Column(isId = true, name = "id")
  public String id;
  @Column(name = "time")
  public long time;
}
