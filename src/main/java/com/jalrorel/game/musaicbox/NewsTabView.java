/*
 * Shows a vertically scrolling list of news rows with a tab strip and a footer button below it.
 * setPages turns NewsItem vectors into UrlButton rows. layout2 works out where the strip and
 * footer sit and rebuilds the footer button. paint draws the rows shifted up by scrollOffset,
 * which onScroll and clampScroll keep in range. handleTap sends a touch either to the footer
 * button or to the row under it, in that row's own coordinates. Code that reads the row list locks
 * the Vector first.
 */
package com.jalrorel.game.musaicbox;

import java.util.Vector;

public final class NewsTabView extends BaseWindow implements TouchHandler, Scrollable {
    /**
     * Footer button that layout2 rebuilds. paint uses it without a null check, so layout2 must run
     * before any paint.
     */
    protected Widget overlay;
    protected int footerY;
    protected Sprite tabStrip;
    /**
     * Pixels scrolled. Row i is drawn at the sum of the heights of the rows before it, minus this
     * value.
     */
    protected int scrollOffset;
    /**
     * UrlButton rows, newest first because setPages inserts each one at index 0.
     */
    protected Vector pages;
    /**
     * Top of the tab strip. tabTop + 18 is used throughout as the bottom edge of the scrolling
     * list area.
     */
    protected int tabTop;
    protected boolean showingNews;

    public NewsTabView(final String title, final WidgetContainer container) {
        super();
        this.scrollOffset = 0;
        this.tabStrip = null;
        this.overlay = null;
        this.showingNews = false;
        Header.title = title;
        this.container = container;
        // Loaded before layout2, because layout2 reads the strip's height.
        this.tabStrip = Sprites.get(13, 0);
        this.layout2(container.getAreaWidth(), container.getAreaHeight());
        events.addListener("CLICK", new ViewClickListener(this));
    }

    /**
     * Adds up row tops starting from -scrollOffset. Both ends of a row count as inside it, so a y
     * on a boundary goes to the earlier row. Example: rows of 60 and offset 30 give row 0 the span
     * -30..30, so y=40 returns 1.
     */
    private int pageIndexAt(final int y) {
        int pageTop = -this.scrollOffset;
        if (this.pages != null) {
            synchronized (this.pages) {
                for (int i = 0; i < this.pages.size(); ++i) {
                    final UrlButton urlButton = (UrlButton) this.pages.elementAt(i);
                    if (y >= pageTop && y <= pageTop + urlButton.getHeight()) {
                        return i;
                    }
                    pageTop += urlButton.getHeight();
                }
            }
        }
        return -1;
    }

    /**
     * Repeats the walk in pageIndexAt so a tap can be turned into a y inside the row. In the same
     * example, y=40 gives 30, so the row gets y 10.
     */
    private int pageStartAt(final int y) {
        int pageTop = -this.scrollOffset;
        if (this.pages != null) {
            synchronized (this.pages) {
                for (int i = 0; i < this.pages.size(); ++i) {
                    final UrlButton urlButton = (UrlButton) this.pages.elementAt(i);
                    if (y >= pageTop && y <= pageTop + urlButton.getHeight()) {
                        // Screen y of the top of the page under y; 0 when no page is there.
                        return pageTop;
                    }
                    pageTop += urlButton.getHeight();
                }
            }
        }
        return 0;
    }

    // Pulls the scroll offset back so the visible area never runs past the last page.
    private void clampScroll() {
        // Example: total 300, area 200, offset 150 gives 150 - (200 - 150) = 100, so the last row
        // ends exactly at the area bottom. When the rows are shorter than the area, the offset
        // drops to 0.
        final int areaHeight = this.tabTop + 18;
        final int totalHeight = this.totalHeight();
        if (totalHeight > 0 && this.scrollOffset > 0 && this.scrollOffset + areaHeight > totalHeight) {
            this.scrollOffset = Math.max(0, this.scrollOffset - (areaHeight - (totalHeight - this.scrollOffset)));
        }
    }

    private int totalHeight() {
        int total = 0;
        if (this.pages != null) {
            synchronized (this.pages) {
                for (int i = 0; i < this.pages.size(); ++i) {
                    total += ((UrlButton) this.pages.elementAt(i)).getHeight();
                }
            }
        }
        return total;
    }

    /**
     * Removes the NEWS_PAGE entry and hides every row, then hide() switches back to the idle menu.
     */
    private void closeNews() {
        this.showingNews = false;
        this.removeEntry("NEWS_PAGE");
        if (this.pages != null) {
            synchronized (this.pages) {
                for (int i = 0; i < this.pages.size(); ++i) {
                    ((UrlButton) this.pages.elementAt(i)).hide();
                }
            }
        }
        this.hide();
    }

    @Override
    public final void handleTap(final int x, final int y) {
        // The footer is tested first, so it gets the tap even where a row lies under it.
        if (this.overlay != null && x >= this.overlay.getX() && x <= this.overlay.getX() + this.overlay.getWidth() && y >= this.overlay.getY() && y <= this.overlay.getY() + this.overlay.getHeight()) {
            this.overlay.handleTap(x - this.overlay.getX(), y - this.overlay.getY());
        } else {
            final int pageIndex = this.pageIndexAt(y);
            // pages is checked again because a null list also gives -1.
            if (this.pages != null && pageIndex != -1) {
                ((UrlButton) this.pages.elementAt(pageIndex)).onClick(x, y - this.pageStartAt(y));
            }
        }
    }

    @Override
    public final void paint(final Canvas canvas) {
        canvas.setColor(-1);
        // Fills the whole window before drawing the rows, so rows scrolled away leave no
        // leftovers.
        canvas.fillRect(0, 0, this.getWidth(), this.getHeight());
        this.clampScroll();
        final int areaHeight = this.tabTop + 18;
        // Clips the rows to the list area so scrolled rows cannot paint over the strip or the
        // footer.
        canvas.setClip(0, 0, this.getWidth(), areaHeight);
        int pageTop = -this.scrollOffset;
        if (this.pages != null) {
            synchronized (this.pages) {
                for (int i = 0; i < this.pages.size(); ++i) {
                    final UrlButton urlButton = (UrlButton) this.pages.elementAt(i);
                    // Moves the origin to the row's top so each row paints in its own coordinates,
                    // then moves it back.
                    canvas.translate(0, pageTop);
                    urlButton.paint(canvas);
                    canvas.translate(0, -pageTop);
                    pageTop += urlButton.getHeight();
                }
            }
        }
        canvas.setClip(0, 0, this.getWidth(), this.getHeight());
        // The strip and the fill below it are drawn only while no NEWS_PAGE entry exists.
        if (this.getEntry("NEWS_PAGE") == null) {
            canvas.setColor(-3488829);
            canvas.fillRect(0, this.tabTop + 18, this.getWidth(), this.getHeight() - this.tabTop - 18);
            // Tiles step by width - 1, so neighbouring tiles overlap by one pixel.
            for (int j = 0; j < this.getWidth(); j += this.tabStrip.getWidth() - 1) {
                this.tabStrip.draw(canvas, j, this.tabTop, 0);
            }
        }
        canvas.translate(this.overlay.getX(), this.overlay.getY());
        this.overlay.paint(canvas);
        canvas.translate(-this.overlay.getX(), -this.overlay.getY());
    }

    /**
     * With append false the list is replaced and a null argument clears it; with append true the items are
     * added to the current list. A null or empty argument otherwise changes nothing.
     */
    public final synchronized void setPages(Vector pages, final boolean append) {
        if (!append && pages == null) {
            this.pages = null;
        }
        if (pages == null || pages.size() == 0) {
            return;
        }
        if (!append) {
            this.pages = null;
        }
        // Appending to an existing list moves the offset down by count × App.getRowHeight(), to
        // make up for rows added above. Three items with a row height of 60 add 180.
        if (!append) {
            this.scrollOffset = 0;
        } else if (this.pages != null) {
            this.scrollOffset += pages.size() * App.getRowHeight();
        }
        if (this.pages == null) {
            this.pages = new Vector();
        }
        for (int i = 0; i < pages.size(); ++i) {
            final NewsItem item = (NewsItem) pages.elementAt(i);
            final UrlButton urlButton = new UrlButton(this, item);
            // Inserting at index 0 reverses the batch: items a, b, c end up as c, b, a above the
            // rows already there.
            this.pages.insertElementAt(urlButton, 0);
            urlButton.events.addListener("CLICK", new PageClickListener(this));
        }
    }

    @Override
    public final void show(final boolean moveToTop) {
        // Switches to the active menu, marks the header active and shows each row. hide() undoes
        // the first two.
        this.setMenu(this.activeMenu, null);
        Header.active = true;
        if (this.pages != null) {
            synchronized (this.pages) {
                for (int i = 0; i < this.pages.size(); ++i) {
                    ((UrlButton) this.pages.elementAt(i)).show();
                }
            }
        }
    }

    @Override
    public final boolean isModal() {
        // Besides returning true, this closes the news rows, hides the logo window and clears the
        // container's active window.
        this.closeNews();
        ((LogoWindow) this.container.findChild("ID_WINDOW_LOGO")).setVisible(false);
        this.container.setActive(null);
        return true;
    }

    @Override
    public final boolean onScroll(final int dy) {
        // dy is a scroll delta; up stops at 0, down stops where the last page reaches the area's
        // bottom.
        if (dy <= 0) {
            this.scrollOffset = Math.max(0, this.scrollOffset + dy);
        } else {
            // The largest offset lets the last row end at the list bottom. Example: total 300 and
            // tabTop 182 give an area of 200, so the offset stops at 100.
            final int total = this.totalHeight() - this.tabTop - 18;
            this.scrollOffset = Math.min((total < 0) ? 0 : total, this.scrollOffset + dy);
        }
        return true;
    }

    @Override
    public final void hide() {
        this.setMenu(this.idleMenu, null);
        Header.active = false;
    }

    @Override
    public final void layout(final int width, final int height) {
        this.layout2(width, height);
    }

    @Override
    public final void layout2(final int width, final int height) {
        this.width = width;
        this.height = height;
        final Font font = Fonts.get(App.getSettings().getFontId());
        final int buttonHeight = Sprites.get(1, 0).getHeight();
        final int stripHeight = this.tabStrip.getHeight();
        // The layout runs from the bottom up: button, 4 px gap, strip. Example: height 320, button
        // 30, strip 18 give tabTop 268 and footerY 290.
        this.tabTop = height - buttonHeight - 4 - stripHeight;
        this.footerY = this.tabTop + stripHeight + 4;
        final String[] strings = Localization.current.strings;
        // Recreated on every layout so its width follows the window. The strings[0] label sits 2
        // px inside it.
        this.overlay = new LabelButton(this, this.getWidth() - 16, buttonHeight, Sprites.get(0, 0), Sprites.get(1, 0), Sprites.get(2, 0), new TextLabel(strings[0], font, 2, 2, this.getWidth() - 8 - 2, buttonHeight - 6, 96));
        this.overlay.setPosition(14, this.footerY);
        if (this.pages != null) {
            // When a news page is open, only that page is resized (to width - 54) and the footer
            // is hidden. Otherwise each row becomes full width and 60 high.
            if (this.showingNews) {
                ((NewsPage) this.getEntry("NEWS_PAGE").view).resize(width - 54, height);
                this.overlay.hide();
            } else {
                synchronized (this.pages) {
                    for (int i = 0; i < this.pages.size(); ++i) {
                        final UrlButton urlButton = (UrlButton) this.pages.elementAt(i);
                        if (urlButton != null) {
                            urlButton.resize(width, 60);
                        }
                    }
                }
            }
        }
    }
}
