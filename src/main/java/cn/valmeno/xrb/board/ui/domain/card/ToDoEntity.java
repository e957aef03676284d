package cn.valmeno.xrb.board.ui.domain.card;

import cn.valmeno.xrb.board.sdk.model.CardToDoDTO;

public class ToDoEntity implements ChildEntity {

  public int type;

  public ToDoEntity(int type, CardToDoDTO cardToDoDTO) {
    this.type = type;
    this.cardToDoDTO = cardToDoDTO;
  }

  public CardToDoDTO cardToDoDTO;

  @Override
  public boolean equals(Object obj) {
    if (obj == null || !(obj instanceof ToDoEntity)) {
      return false;
    }
    ToDoEntity entity = (ToDoEntity) obj;
    // Both entities need a non-null cardToDoDTO with non-null ids; otherwise this and hashCode
    // throw NullPointerException, unlike CardTodoVO's null-tolerant check.
    return cardToDoDTO.todoId.equals(entity.cardToDoDTO.todoId)
        && cardToDoDTO.cardId.equals(entity.cardToDoDTO.cardId);
  }

  @Override
  public int getItemType() {
    return type;
  }

  @Override
  public int hashCode() {
    return cardToDoDTO.todoId.hashCode() + cardToDoDTO.cardId.hashCode();
  }
}
