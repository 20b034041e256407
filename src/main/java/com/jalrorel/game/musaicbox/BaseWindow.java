/*
 * Routes UI messages for a window and switches its visibility. handleMessage is final: a message
 * flagged targetsWindow is retargeted to the container and dispatched there, and it is dropped
 * when no container is set. Every other message goes to processMessage. show and hide broadcast to
 * their own screen tables and set the shared PlatformBridge.windowShown flag. render paints inside
 * a translation that it undoes afterwards.
 */
package com.jalrorel.game.musaicbox;

/**
 * Window-targeted messages go to container; all others are handled here.
 */
public abstract class BaseWindow extends Widget implements Hideable {
   public WidgetContainer container = null;
   public OrderedTable showScreens = new OrderedTable();
   public OrderedTable hideScreens = new OrderedTable();

   public BaseWindow() {
      super(1, 1);
      new OrderedTable();
   }

   @Override
   public final void handleMessage(UiMessage message) {
      if(message.targetsWindow) {
         if(this.container != null) {
            message.target = this.container;
            this.container.dispatchEvent(message);
         }
      } else {
         this.processMessage(message);
      }

   }

   public void show(boolean moveToTop) {
      if(moveToTop) {
         Globals.app
               .log("WARNING:\tGWindow::show not implemented for moveToTop == true");
      }

      broadcast(this.showScreens, null);
      PlatformBridge.windowShown = true;
   }

   public boolean isModal() {
      return false;
   }

   public boolean onScroll(int dy) {
      return false;
   }

   @Override
   public void hide() {
      broadcast(this.hideScreens, null);
      PlatformBridge.windowShown = false;
   }

   public abstract void layout(int width, int height);

   public void render(Canvas graphics) {
      graphics.translate(PlatformBridge.engine, PlatformBridge.feedbackView);
      this.paint(graphics);
      // Reverses the offset applied above, so later drawing on the same canvas uses the original
      // origin.
      graphics.translate(-PlatformBridge.engine, -PlatformBridge.feedbackView);
   }
}
