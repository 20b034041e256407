/*
 * Expandable news row that shows a logo and a title, and slides open to reveal the item's text and
 * a link icon. A click toggles expansion, starting a 750-unit height animation from GameClock
 * time, and marks an unread item read, which refreshes the unread badge. A click in the right
 * third and lower half of an expanded row opens the item's URL instead. paint advances both the
 * height animation and a background fade. resize rebuilds the text blocks for a new width, and
 * show and hide load and release the images.
 */
package com.jalrorel.game.musaicbox;

public final class UrlButton extends Widget implements Clickable, Hideable {
   protected boolean expanded;
   protected static int margin = Theme
         .getRowHeight();
   protected static int bgColor = Theme.getBackgroundColor();
   protected static int activeColor = Theme
         .getActiveColor();
   protected GameImage logo;
   protected TextBlock textLabel;
   protected TextBlock titleLabel;
   protected Animation icon;
   /**
    * Set only when a click marks an unread item read, so paint fades from the active colour once.
    */
   protected boolean clicked = false;
   /**
    * Progress of the height animation from 0 to 750; 750 means finished. animStart is the time
    * both this and the fade count from.
    */
   protected int animFrame = 0;
   protected int fadeFrame = 0;
   protected int animStart = 0;
   protected NewsItem data;

   public UrlButton(Widget parent, NewsItem data) {
      super(1, 1);
      this.parent = parent;
      this.data = data;
      // Starting both counters at 750 means no animation runs until the first toggle.
      this.animFrame = 750;
      this.fadeFrame = 750;
      // resize builds the text blocks that paint reads, so it has to run here before any paint.
      this.resize(parent.getWidth(), margin);
   }

   // Mixes the RGB channels of two colours by t and makes the result opaque
   private static int blend(int from, int to, float t) {
      // Example: blending 0xFF0000 to 0x0000FF with t 0.5 gives red 127 and blue 127, so the
      // result is 0xFF7F007F with alpha forced opaque.
      int blue = (int) ((from & 255) * (1.0 - t) + (to & 255) * t) & 255;
      int green = (int) ((to >> 8 & 255) * t + (1.0 - t) * (from >> 8 & 255)) & 255;
      int red = (int) ((to >> 16 & 255) * t + (from >> 16 & 255) * (1.0 - t)) & 255;
      return blue | green << 8 | red << 16 | 0xff000000;
   }

   private void toggle() {
      this.expanded = !this.expanded;
      this.animFrame = 0;
      this.fadeFrame = 0;
      // Resetting both counters restarts the height animation and the fade from the same moment.
      this.animStart = GameClock.getTimestamp();
   }

   private void loadResources() {
      // The icon is loaded only for a non-empty URL, so rows without a link measure the icon as 0
      // by 0 in paint.
      if (this.data.url != null && !this.data.url.equals("")) {
         this.icon = Animation.load(8, 0);
      }

      Animation.load(5, 0);
      this.logo = DownloadableImage.create(this.data.imageSource, this.data.imageName, 32, 35);
   }

   private void releaseResources() {
      this.icon = null;
      this.logo = null;
   }

   public final void show() {
      PlatformBridge.windowShown = true;
      this.loadResources();
   }

   @Override
   public final void onClick(int x, int y) {
      // The link opens only when the row is already expanded and the tap lands in the right third
      // and lower half.
      if(this.expanded && x >= 2 * this.getWidth() / 3
            && y >= this.getHeight() / 2 && this.data.url != null
            && this.data.url.length() > 0) {
         try {
            BaseLayer.openUrl(this.data.url);
         } catch (Exception exception) {
            // A failure to open the URL is only logged, and the row stays as it was.
            Globals.app
                  .log("UrlButton::onClick: cannot connect to "
                        + this.data.url);
         }
      } else {
         // Any other click toggles the row and refreshes the badge count, even for items already
         // read. The parent must be a NewsTabView holding an ID_WINDOW_LOGO window.
         this.toggle();
         if(!this.data.read) {
            this.clicked = true;
            this.data.read = true;
            Globals.news.markRead(this.data.id);
         }

         ((BadgeWindow)((NewsTabView)this.parent).windows
               .find("ID_WINDOW_LOGO")).setCount(Globals.news.getUnreadCount());
      }

   }

   @Override
   public final void paint(Canvas graphics) {
      // expandHeight is the extra expanded height: text height + 4 + icon height.
      int textYPos = margin - 6;
      int iconWidth = this.icon == null ? 0 : this.icon.getWidth();
      int iconHeight = this.icon == null ? 0 : this.icon.getHeight();
      int iconX = this.getWidth() - iconWidth - 10;
      int iconY = this.textLabel.getHeight() + textYPos + 4;
      int expandHeight = iconHeight + (this.textLabel.getHeight() + 4);
      // Example: with margin 40 and expandHeight 100, an animFrame of 375 gives a height of 90 in
      // both directions. At 750, an expanding row reaches 140 and a collapsing row returns to 40.
      if(this.animFrame < 750) {
         // Clamped at 750 so the animation stops growing once it has run its full length.
         this.animFrame = Math.min(GameClock.elapsedSince(this.animStart), 750);
         if(this.expanded) {
            this.height = margin + expandHeight * this.animFrame / 750;
         } else {
            this.height = margin + expandHeight * (750 - this.animFrame) / 750;
         }
      }

      boolean fullyExpanded = this.expanded
            && this.animFrame == 750;
      int animStartBgColor = this.clicked ? activeColor : bgColor;
      int animEndBgColor = bgColor;
      int rowColor;
      // The fade runs only after a click that marked the row read. Once it finishes, clicked is
      // cleared and the colour follows the read state.
      if(this.fadeFrame < 750 && this.clicked) {
         this.fadeFrame = Math.min(GameClock.elapsedSince(this.animStart), 750);
         // Example: a fadeFrame of 375 gives 0.5, a colour halfway between the active colour and
         // the background.
         float blendValue = (float) this.fadeFrame / 750.0F;
         rowColor = blend(animStartBgColor, animEndBgColor,
               blendValue);
      } else {
         this.clicked = false;
         // Unread rows keep the active colour; read rows use the background colour.
         rowColor = this.data.read ? bgColor
               : activeColor;
      }

      graphics.setColor(rowColor);
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      if(this.logo != null) {
         this.logo.draw(graphics, margin / 2, margin / 2, 3);
      }

      if(this.titleLabel != null) {
         this.titleLabel.draw(graphics);
      }

      // Two one-pixel separator lines in fixed colours run along the bottom edge of the row.
      graphics.setColor(-2631721);
      graphics.drawLine(0, this.getHeight() - 2, this.getWidth(), this.getHeight() - 2);
      graphics.setColor(-3684409);
      graphics.drawLine(0, this.getHeight() - 1, this.getWidth(), this.getHeight() - 1);
      // Text and icon are drawn only while animating or when fully open; a collapsed row shows
      // just the logo and title.
      if(this.animFrame < 750 || fullyExpanded) {
         int x = graphics.getClipX();
         int y = graphics.getClipY();
         int w = graphics.getClipWidth();
         int h = graphics.getClipHeight();
         // Clipping to the row's current size cuts off text not yet revealed by the animation; the
         // caller's clip is saved above and restored afterwards.
         graphics.setClip(0, 0, this.getWidth(), this.getHeight());
         // The text is inset 16 pixels, matching the width minus 32 used for the text block in
         // resize.
         graphics.translate(16, textYPos);
         this.textLabel.draw(graphics);
         graphics.translate(-16, -textYPos);
         graphics.translate(iconX, iconY);
         if(this.icon != null) {
            // The icon frame advances once every 80 units of the clock.
            this.icon.drawFrame(graphics, 0, 0, GameClock.getTimestamp() / 80);
         }

         graphics.translate(-iconX, -iconY);
         graphics.setClip(x, y, w, h);
      }
   }

   @Override
   public final void hide() {
      PlatformBridge.windowShown = false;
      // Dropping the images makes paint skip the logo and draw no icon until show loads them
      // again.
      this.releaseResources();
   }

   @Override
   public final void resize(int width, int height) {
      this.width = width;
      this.height = height;
      TextFont titleStyle = FontCache.get(Theme.getInstance().getTitleFontId());
      TextFont textStyle = FontCache.get(Theme.getInstance().getTextFontId());
      // The title sits at a fixed offset beside the logo and is 75 pixels narrower than the row.
      this.titleLabel = new TextBlock(this.data.title, titleStyle, 55, 23, this.getWidth() - 75, 17, 2);
      // The measured height is what makes expandHeight in paint fit the whole text.
      int textLabelHeight = TextBlock.measureHeight(this.data.text, textStyle, this.getWidth() - 32);
      this.textLabel = new TextBlock(this.data.text, textStyle, 0, 0, this.getWidth() - 32, textLabelHeight, 2);
      String urlString = Globals.app.texts[1];
      new TextBlock(urlString, textStyle, 0, 0, this.getWidth(), 16, 66);
   }
}
