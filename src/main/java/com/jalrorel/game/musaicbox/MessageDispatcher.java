/*
 * Forwards click messages: when the ARG_MSG entry has type 2, the element is cast to Clickable and
 * clicked at the message coordinates.
 */
package com.jalrorel.game.musaicbox;

import java.util.Hashtable;

final class MessageDispatcher implements ActionHandler {
   MessageDispatcher(ListWidget list) {
   }

   @Override
   public final void handle(Widget element, Hashtable params) {
      UiMessage msg = (UiMessage)params.get("ARG_MSG");
      if(msg.type == 2) {
         ((Clickable)element).onClick(msg.x, msg.y);
      }

   }
}
