/*
 * Wraps one activity record as a group child row whose item type is always 14.
 */
package cn.valmeno.xrb.board.ui.domain.card;

import cn.valmeno.xrb.board.sdk.model.ActivityDTO;

public class DynamicEntity implements ChildEntity {

  public DynamicEntity(ActivityDTO activityDTO) {
    this.activityDTO = activityDTO;
  }

  public ActivityDTO activityDTO;

  @Override
  public int getItemType() {
    return 14;
  }
}
