/*
 * Wraps an attachment record as a group child row of item type 13, with upload status and
 * progress.
 */
package cn.valmeno.xrb.board.ui.domain.card;

import cn.valmeno.xrb.board.sdk.model.AttachmentDTO;

public class FileEntity implements ChildEntity {

  public AttachmentDTO attachmentDTO;
  /**
   * Defaults to STATUS_UPLOAD_SUCCESS (1), so a new row counts as uploaded unless set otherwise.
   */
  public int status = STATUS_UPLOAD_SUCCESS;
  public int loadProgress;

  public FileEntity(AttachmentDTO attachmentDTO) {
    this.attachmentDTO = attachmentDTO;
  }

  public static final int STATUS_UPLOADING = 0;
  public static final int STATUS_UPLOAD_FAIL = -1;
  public static final int STATUS_UPLOAD_SUCCESS = 1;

  @Override
  public int getItemType() {
    return 13;
  }
}
