/*
 * Runs a vertical menu list of up to 28 items kept in static arrays. beginItems resets the count
 * and addItem appends; initialize reads those arrays, restores the selection remembered for the
 * same label set and lays the list out, so items must be added first. drawMenu then draws the rows
 * and handles touches, while handleInput moves the selection, scrolls and runs the two-step
 * confirm, all through shared static state. Selections are remembered per label set under a hash
 * of the labels. Separately, it keeps trails of points that drawItemFrame moves and draws with a
 * sprite.
 */
package com.jalrorel.game.musaicbox;

public final class MainMenu {
    /**
     * Loaded once by initialize and kept across reset.
     */
    public static StringTable buttonsImage;
    public static StringTable buttonsImage2;
    /**
     * Index kept in view by keepSelectionVisible; layoutMenu sets it to 0.
     */
    private static int firstVisibleIndex;
    public static ImageDecoder backgroundImage;

    public static void reset() {
        // The item arrays are dropped, so beginItems must run again before addItem; button images
        // and savedSelections are kept.
        backgroundImage = null;
        itemLabels = null;
        itemValues = null;
        itemEnabled = null;
        CacheManager.release(5);
    }

    public static int selectedIndex;
    /**
     * Width of every button or highlight row: the widest label capped to the screen, plus padding,
     * as computed in layoutMenu.
     */
    private static int maxLabelWidth;
    private static int labelExtraWidth;
    public static String[] itemLabels;
    public static int[] itemValues;
    public static boolean[] itemEnabled;
    private static short[] labelWidths;
    private static boolean compactLayout;
    /**
     * Vertical list offset in pixels; when the list overflows, clampScroll keeps it between minus
     * (hidden rows times row height) and 0.
     */
    private static int listScrollY;
    /**
     * Confirm sequence: a confirm key sets 1 and the selected button draws in state 3; the next
     * handleInput call sets 2, and the call after that resets it to 0 and returns true.
     */
    private static int pendingState;
    /**
     * Stores currentKey when key 16, 32 or 64 is handled, so callers can tell which key produced
     * the result.
     */
    public static int lastKey;
    public static boolean initialized;
    /**
     * Chooses the touch rule in the button layout: false makes one touch select and confirm, true
     * needs a second touch on the selected row.
     */
    public static boolean touchActive;
    // pairs of (hash of the item labels, remembered selection)
    private static int[] savedSelections;
    public static int itemCount;
    /**
     * Rows that fit in the list area, set by layoutMenu.
     */
    private static int visibleCount;
    private static int listTop;
    /**
     * scrollStart..scrollEnd is the window scrollLabel shows; scrollInitialEnd is where the window
     * restarts.
     */
    private static int scrollStart;
    private static int scrollEnd;
    private static int scrollInitialEnd;
    private static long scrollTimestamp;
    private static String scrollText;
    /**
     * One trail per entry, each a run of (x, y) short pairs in 1/16 pixel units.
     */
    private static short[][] itemPositions;

    static {
        initialized = false;
        listScrollY = 0;
    }

    /**
     * The key is the sum of the label hash codes, which wraps on int overflow. Order does not
     * matter, so the same labels in any order give the same key. A null label among the first count
     * throws.
     */
    private static int hashLabels(final String[] labels, final int count) {
        int sum = 0;
        for (int i = 0; i < count; ++i) {
            sum += labels[i].hashCode();
        }
        return sum;
    }

    /**
     * The full width is measured with GameEngine.mainFont, and the per-character estimate with the
     * given font. Example: width 300, limit 240, "A" 10 wide gives cutChars = 6. That cuts 9 characters
     * and adds "...". If the cut is longer than the string, substring throws.
     */
    public static String ellipsize(final Font font, final String text, final int maxWidth) {
        final int width;
        String result;
        if ((width = GameEngine.mainFont.stringWidth(text)) > maxWidth) {
            final int cutChars = (width - maxWidth) / font.stringWidth("A");
            result = text.substring(0, text.length() - (cutChars + 3)) + "...";
        } else {
            result = text;
        }
        return result;
    }

    // Returns a window of the label that moves one character further every second.
    private static String scrollLabel(final String label) {
        try {
            // A new window is taken at most once a second, or at once after resetScrollText
            // cleared scrollText. Example: a 12-character label with window 0..8 shows 0..8, 1..9
            // and so on up to 4..12, then the end passes 12 and it restarts at 0..8.
            if (System.currentTimeMillis() - scrollTimestamp > 1000L || MainMenu.scrollText == null) {
                MainMenu.scrollText = label.substring(scrollStart, scrollEnd);
                ++scrollStart;
                ++scrollEnd;
                if (scrollEnd > label.length()) {
                    scrollStart = 0;
                    scrollEnd = scrollInitialEnd;
                }
                scrollTimestamp = System.currentTimeMillis();
            }
            String scrollText = label;
            if (MainMenu.scrollText != null) {
                scrollText = MainMenu.scrollText;
            }
            try {
                // A repaint is requested on every call so the window keeps advancing while the row
                // stays selected.
                GameEngine.repaint();
                return scrollText;
            } catch (Exception ex) {
                return scrollText;
            }
        } catch (Exception ex2) {
            return label;
        }
    }

    public static void selectItem(final int selectedIndex) {
        MainMenu.selectedIndex = selectedIndex;
        // Only labels wider than a button restart scrolling; the window length is the ellipsized
        // label minus its three dots, so it shows as many characters as the shortened form.
        if (GameEngine.mainFont.stringWidth(itemLabels[selectedIndex]) > maxLabelWidth) {
            resetScrollText(ellipsize(GameEngine.mainFont, itemLabels[selectedIndex], GameEngine.screenWidth - (GameEngine.mainFont.getHeight() << 1)).length() - 3);
        }
    }

    public static void setItemPositions(final int x, final int y) {
        for (int i = 0; i < itemPositions.length; ++i) {
            final short[] trail = itemPositions[i];
            for (int j = 0; j < trail.length; j += 2) {
                // Points are stored at 16 times the pixel value, so x and y must lie between -2048
                // and 2047 to fit a short.
                trail[j + 0] = (short)(x << 4);
                trail[j + 1] = (short)(y << 4);
            }
        }
    }

    public static void drawBackground(final Canvas canvas) {
        canvas.setColor(0);
        canvas.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        if (backgroundImage != null) {
            canvas.drawImage(backgroundImage, GameEngine.centerX, GameEngine.centerY, 3);
        }
    }

    /**
     * Each call draws the chain twice. When layer is nonzero, each of those draws also moves the
     * chain one step.
     */
    public static void drawItemFrame(final Canvas canvas, final int trailIndex, final int dx, final int dy, final int skipPairs, final int layer) {
        drawSpriteChain(canvas, itemPositions[trailIndex], dx, dy, GameEngine.offsetX, GameEngine.offsetY, skipPairs, layer, 10);
        drawSpriteChain(canvas, itemPositions[trailIndex], dx, dy, GameEngine.offsetX, GameEngine.offsetY, skipPairs, layer, 10);
    }

    /**
     * trail holds (x, y) pairs in 1/16 pixel units. The first skipPairs pairs are skipped. From the
     * rest, one pair is drawn, then spacing pairs are skipped. Example: 30 pairs, skipPairs 0,
     * spacing 10 draws pairs 0, 11 and 22. The last argument counts the drawn points.
     */
    private static void drawSpriteChain(final Canvas canvas, final short[] trail, final int dx, final int dy, final int offsetX, final int offsetY, final int skipPairs, final int layer, final int spacing) {
        // Offsets are scaled by 16 to match the trail's 1/16 pixel units before being added to
        // each point.
        final int originX = offsetX << 4;
        final int originY = offsetY << 4;
        int skipLeft = 0;
        // A null canvas skips drawing but still lets the trail move below.
        if (canvas != null) {
            final int start = skipPairs << 1;
            int drawnCount = 0;
            for (int i = 0; i < trail.length; i += 2) {
                if (i < start) {
                    continue;
                }
                if (skipLeft > 0) {
                    --skipLeft;
                }
                else {
                    skipLeft = spacing;
                    GameEngine.trailSprite.drawFrame(canvas, layer, trail[i + 0] + originX, trail[i + 1] + originY, drawnCount);
                    ++drawnCount;
                }
            }
        }
        // Only a nonzero layer advances the trail. A zero layer leaves the points in place.
        if (layer != 0) {
            // the head moves by (dx, dy); every other point takes the previous point's position
            int prevX = trail[0];
            int prevY = trail[1];
            // dx and dy are added in short arithmetic and wrap past the short range.
            trail[0] += (short)dx;
            trail[1] += (short)dy;
            int j = 2;
            while (j < trail.length) {
                final short curX = trail[j + 0];
                final short curY = trail[j + 1];
                trail[j + 0] = (short)prevX;
                trail[j + 1] = (short)prevY;
                prevX = curX;
                j += 2;
                prevY = curY;
            }
        }
    }

    public static void addItem(final String label, final int value, final boolean enabled) {
        // There is no bounds check: beginItems makes 28 slots, so a 29th item before the next
        // beginItems throws ArrayIndexOutOfBoundsException.
        itemLabels[itemCount] = label;
        itemValues[itemCount] = value;
        itemEnabled[itemCount] = enabled;
        ++itemCount;
    }

    /**
     * The button images are loaded once and kept. The background is loaded only when withBackground is set.
     */
    public static void initialize(final boolean compact, final boolean withBackground) {
        if (buttonsImage == null) {
            buttonsImage = StringTable.load("/btns", null);
        }
        if (buttonsImage2 == null) {
            buttonsImage2 = StringTable.load("/btns2", null);
        }
        if (withBackground && backgroundImage == null) {
            backgroundImage = GameEngine.loadImage("/mainBG");
        }
        compactLayout = compact;
        touchActive = false;
        // The remembered selection for this label set is restored before layoutMenu, which scrolls
        // the list to it.
        selectItem(recallSelection(itemLabels, itemCount));
        layoutMenu();
        initialized = true;
    }

    private static void rememberSelection(final String[] labels, final int count, final int index) {
        // Label sets with the same hash share an entry, so they overwrite each other's selection.
        final int hashLabels = hashLabels(labels, count);
        if (savedSelections != null) {
            int valueIndex;
            for (int i = 0; i < savedSelections.length; i = valueIndex + 1) {
                valueIndex = i + 1;
                if (savedSelections[i] == hashLabels) {
                    savedSelections[valueIndex] = index;
                    return;
                }
            }
        }
        // With no matching entry, the array grows by one (hash, index) pair at its end.
        savedSelections = growArray(savedSelections, 2);
        savedSelections[savedSelections.length - 2] = hashLabels;
        savedSelections[savedSelections.length - 1] = index;
    }

    /**
     * Returns a copy grown by extra zeroed slots. A null src gives a new array of length extra.
     */
    private static int[] growArray(final int[] src, final int extra) {
        final int[] result;
        if (src == null) {
            result = new int[extra];
        }
        else {
            final int[] dest = new int[src.length + extra];
            System.arraycopy(src, 0, dest, 0, src.length);
            result = dest;
        }
        return result;
    }

    private static int moveSelection(final int selectedIndex, final int step) {
        // Going below 0 lands on the last item and going past the end on item 0; these wrapped
        // results skip the enabled check and the sound.
        final int target = selectedIndex + step;
        int newIndex;
        if (target < 0) {
            newIndex = itemCount - 1;
        }
        else if (target > itemCount - 1) {
            newIndex = 0;
        }
        else {
            final int clamped = GameEngine.clamp(target, 0, itemCount - 1);
            if (clamped == target) {
                newIndex = selectedIndex;
                // A disabled target retries with a step one larger in the same direction. Example:
                // from 2 with step 1, disabled item 3 and enabled item 4, the retry with step 2
                // returns 4.
                if (!itemEnabled[clamped] && step != 0) {
                    // skip disabled items
                    newIndex = moveSelection(selectedIndex, step + sign(step));
                }
                else {
                    newIndex = clamped;
                    // The sound plays only for a real move; step 0 returns the index silently.
                    if (step != 0) {
                        GameEngine.playSound(2);
                        newIndex = clamped;
                    }
                }
            }
            else {
                newIndex = selectedIndex;
            }
        }
        return newIndex;
    }

    private static int recallSelection(final String[] labels, final int count) {
        if (savedSelections == null) {
            return 0;
        }
        final int hashLabels = hashLabels(labels, count);
        int valueIndex;
        for (int i = 0; i < savedSelections.length; i = valueIndex + 1) {
            valueIndex = i + 1;
            if (savedSelections[i] == hashLabels) {
                final int saved = savedSelections[valueIndex];
                // A saved index is checked against the array length, not itemCount; with no saved
                // entry or no match, 0 is returned.
                if (saved < labels.length) {
                    return saved;
                }
            }
        }
        return 0;
    }

    /**
     * Creates count trails of 30 points each.
     */
    public static void allocateItemPositions(final int count) {
        itemPositions = new short[count][];
        for (int i = 0; i < itemPositions.length; ++i) {
            itemPositions[i] = new short[60];
        }
        GameEngine.spriteSets[3] = StringTable.create(AssetRegistry.menuFrameSource, GameEngine.spriteScale, StringTable.sharedTables[3], GameEngine.paletteId);
    }

    public static void drawMenu(final Canvas canvas) {
        if (itemLabels != null) {
            final Font font = GameEngine.mainFont;
            final int fontHeight = font.getHeight();
            final int maxLabelWidth = MainMenu.maxLabelWidth;
            int rowHeight;
            int halfRow;
            if (compactLayout) {
                // Compact rows are one and a half font heights: a 16-pixel font gives 24-pixel
                // rows.
                rowHeight = fontHeight + (fontHeight >> 1);
                halfRow = (rowHeight >> 1);
            }
            else {
                rowHeight = buttonsImage2.getFrameHeight(4);
                halfRow = rowHeight >> 1;
            }
            int rowY = listTop + listScrollY;
            if (backgroundImage != null) {
                drawBackground(canvas);
            }
            else {
                final int panelWidth = maxLabelWidth + GameEngine.getBorderSize(1);
                // Without a background, a panel as wide as the buttons plus a border is centered
                // behind the visible rows.
                GameEngine.drawPanel(canvas, GameEngine.screenWidth - panelWidth >> 1, listTop, panelWidth, visibleCount * rowHeight, true, fontHeight >> 1);
            }
            final int clipX = canvas.getClipX();
            final int clipY = canvas.getClipY();
            final int clipWidth = canvas.getClipWidth();
            final int clipHeight = canvas.getClipHeight();
            // Every row is drawn and rows scrolled outside the list area are cut by this clip; the
            // caller's clip is restored after the loop.
            canvas.setClip(0, listTop, GameEngine.screenWidth, visibleCount * rowHeight);
            for (int j = 0; j < itemCount; ++j) {
                if (compactLayout) {
                    if (j == selectedIndex) {
                        canvas.setColor(8396832);
                        canvas.fillRect(GameEngine.centerX - (maxLabelWidth >> 1), rowY, maxLabelWidth, rowHeight);
                    }
                    font.drawString(canvas, itemLabels[j], GameEngine.centerX, rowY + halfRow, 3);
                    // Touches are handled while drawing: a touch on an enabled row selects it, and
                    // a touch on the already selected row queues key 16, which handleInput treats
                    // as confirm.
                    if (GameEngine.isTouchedIn(GameEngine.menuLeft, rowY, GameEngine.centerX, rowHeight) && itemEnabled[j]) {
                        if (selectedIndex == j) {
                            GameEngine.queuedKey = 16;
                        }
                        else {
                            GameEngine.playSound(2);
                            selectItem(j);
                            GameEngine.repaint();
                        }
                    }
                    rowY += rowHeight;
                }
                else {
                    final int buttonX = GameEngine.screenWidth - maxLabelWidth >> 1;
                    int tooWide;
                    if (GameEngine.mainFont.stringWidth(itemLabels[j]) > maxLabelWidth) {
                        tooWide = 1;
                    }
                    else {
                        tooWide = 0;
                    }
                    String label = itemLabels[j];
                    // Button state 1 marks a disabled row, 2 the selected row, 3 the selected row
                    // while a confirm is pending, and 0 any other row.
                    int buttonState = 0;
                    if (!itemEnabled[j]) {
                        buttonState = 1;
                    }
                    else if (selectedIndex == j) {
                        if (pendingState == 1) {
                            buttonState = 3;
                        }
                        else {
                            buttonState = 2;
                        }
                        // The selected label scrolls when too wide; other wide labels are
                        // shortened with ellipsize.
                        if (tooWide != 0) {
                            label = scrollLabel(label);
                        }
                    }
                    else if (tooWide != 0) {
                        label = ellipsize(GameEngine.mainFont, label, GameEngine.screenWidth - (GameEngine.mainFont.getHeight() << 1));
                    }
                    GameEngine.drawButton(canvas, buttonX, rowY, maxLabelWidth, label, 1, buttonState);
                    if (GameEngine.isTouchedIn(buttonX, rowY, maxLabelWidth, rowHeight) && itemEnabled[j]) {
                        if (touchActive) {
                            if (selectedIndex == j) {
                                GameEngine.queuedKey = 16;
                            }
                            else {
                                GameEngine.playSound(2);
                                selectItem(j);
                                GameEngine.repaint();
                            }
                        }
                        else {
                            selectItem(j);
                            GameEngine.queuedKey = 16;
                        }
                    }
                    rowY += rowHeight;
                }
            }
            canvas.setClip(clipX, clipY, clipWidth, clipHeight);
            // Arrow frame 14 shows at the top when the list is scrolled down, and frame 15 at the
            // bottom while rows remain below.
            if (listScrollY < 0) {
                buttonsImage.drawFrame(canvas, 14, GameEngine.centerX, listTop, GameEngine.animationTick, 33);
            }
            if (listScrollY > -(itemCount - visibleCount) * rowHeight) {
                buttonsImage.drawFrame(canvas, 15, GameEngine.centerX, listTop + visibleCount * rowHeight, GameEngine.animationTick, 17);
            }
        }
    }

    public static boolean handleInput() {
        final int fontHeight = GameEngine.mainFont.getHeight();
        int rowHeight;
        if (compactLayout) {
            rowHeight = fontHeight + (fontHeight >> 1);
        }
        else {
            rowHeight = buttonsImage2.getFrameHeight(4);
        }
        // While a drag or fling is active the list follows it; clampScroll gets the distance from
        // the press point plus dragOffset.
        if (TouchScroller.flinging || TouchInput.isDragging()) {
            keepSelectionVisible();
            clampScroll(TouchInput.currentY - TouchInput.pressY + TouchInput.dragOffset, rowHeight);
            GameEngine.repaint();
        }
        // In game state 12, keys 32 and 64 are ignored; returning here also holds a pending
        // confirm at its current step.
        if (GameEngine.gameState == 12 && (GameEngine.currentKey == 32 || GameEngine.currentKey == 64)) {
            return false;
        }
        // A confirm started by key 16 or 32 completes over the next two calls, so the pressed
        // button is drawn before true is returned.
        switch (pendingState) {
            case 1: {
                pendingState = 2;
                GameEngine.repaint();
                break;
            }
            case 2: {
                pendingState = 0;
                GameEngine.repaint();
                return true;
            }
        }
        switch (GameEngine.currentKey) {
            case 1: {
                selectItem(moveSelection(selectedIndex, -1));
                // Wrapping up to the last item scrolls to the bottom limit; then the list scrolls
                // back one row if the selected row is above the visible area.
                if (selectedIndex == itemCount - 1) {
                    clampScroll(itemCount * rowHeight, rowHeight);
                }
                keepSelectionVisible();
                if (-listScrollY > selectedIndex * rowHeight) {
                    clampScroll(-rowHeight, rowHeight);
                }
                GameEngine.repaint();
                break;
            }
            case 2: {
                selectItem(moveSelection(selectedIndex, 1));
                // Wrapping down to item 0 subtracts the offset from itself, which scrolls to the
                // top; if the selected row is at or below the visible bottom, the list scrolls one
                // row.
                if (selectedIndex == 0) {
                    clampScroll(listScrollY, rowHeight);
                }
                keepSelectionVisible();
                if (selectedIndex * rowHeight >= -listScrollY + visibleCount * rowHeight) {
                    clampScroll(rowHeight, rowHeight);
                }
                GameEngine.repaint();
                break;
            }
            case 16:
            case 32: {
                pendingState = 1;
                GameEngine.playSound(3);
                // The selection is remembered only for an enabled item; false is returned now and
                // true two calls later.
                if (itemEnabled[selectedIndex]) {
                    rememberSelection(itemLabels, itemCount, selectedIndex);
                }
                lastKey = GameEngine.currentKey;
                return false;
            }
            case 64: {
                // Key 64 remembers the selection whether or not the item is enabled and returns
                // true at once.
                rememberSelection(itemLabels, itemCount, selectedIndex);
                GameEngine.playSound(3);
                lastKey = GameEngine.currentKey;
                return true;
            }
        }
        return false;
    }

    private static int sign(final int value) {
        int result;
        if (value > 0) {
            result = 1;
        }
        else if (value < 0) {
            result = -1;
        }
        else {
            result = 0;
        }
        return result;
    }

    public static void beginItems() {
        // The three arrays are created once with 28 slots and reused; only the count is reset, so
        // old entries stay past itemCount.
        if (itemLabels == null) {
            itemLabels = new String[28];
        }
        if (itemValues == null) {
            itemValues = new int[28];
        }
        if (itemEnabled == null) {
            itemEnabled = new boolean[28];
        }
        itemCount = 0;
    }

    private static void clampScroll(final int delta, final int rowHeight) {
        // When all items fit, the offset is left as it is. Example: 10 items, 6 visible and
        // 40-pixel rows allow -160..0, so delta 200 from 0 gives -160.
        final int hiddenRows = itemCount - visibleCount;
        if (hiddenRows > 0) {
            listScrollY = Math.min(listScrollY - delta, 0);
            listScrollY = Math.max(listScrollY, -hiddenRows * rowHeight);
        }
    }

    private static void layoutMenu() {
        int rowHeight;
        if (compactLayout) {
            rowHeight = GameEngine.mainFont.getHeight() + (GameEngine.mainFont.getHeight() >> 1);
        }
        else {
            rowHeight = buttonsImage2.getFrameHeight(4);
        }
        if (backgroundImage != null) {
            final int bgWidth = backgroundImage.getWidth();
            final int bgHeight = backgroundImage.getHeight();
            int bgTop;
            int bgBottom;
            // list area relative to a 768 pixel high background
            if (bgWidth > bgHeight) {
                // Example: a 768-high landscape background on an 800-high screen puts listTop at
                // 16 + 75 = 91 and the list bottom at 91 + 693 - 75 = 709.
                bgTop = bgHeight * 75 / 768;
                bgBottom = bgHeight * 693 / 768;
            }
            else {
                bgTop = bgHeight * 25 / 768;
                bgBottom = bgHeight * 743 / 768;
            }
            int bgListBottom;
            if (compactLayout) {
                bgListBottom = bgBottom - GameEngine.mainFont.getHeight();
            }
            else {
                bgListBottom = bgBottom;
            }
            listTop = (GameEngine.screenHeight - bgHeight >> 1) + bgTop;
            final int bottom = listTop + bgListBottom - bgTop;
            listTop = GameEngine.clamp(listTop, 16, GameEngine.screenHeight - 16);
            final int listBottom = GameEngine.clamp(bottom, 16, GameEngine.screenHeight - 16);
            if (!compactLayout) {
                final int listHeight = itemCount * rowHeight;
                // A short button list is centered in the area: 5 rows of 60 in 91..709 give
                // listTop (709 + 91 - 300 - 60) >> 1 = 220.
                if (listHeight < listBottom - listTop) {
                    listTop = (listBottom + listTop - listHeight - rowHeight >> 1);
                }
            }
            visibleCount = (listBottom - listTop) / rowHeight;
        }
        else {
            // Two rows of screen height are left free. Example: a 480-pixel screen, 40-pixel rows
            // and 14 items give 10 visible rows and listTop (480 - 400) >> 1 = 40.
            visibleCount = Math.min(GameEngine.screenHeight / rowHeight - 2, itemCount);
            listTop = GameEngine.screenHeight - visibleCount * rowHeight >> 1;
        }
        firstVisibleIndex = 0;
        labelExtraWidth = 0;
        maxLabelWidth = 0;
        labelWidths = new short[itemCount];
        for (int i = 0; i < itemCount; ++i) {
            labelWidths[i] = (short)GameEngine.mainFont.stringWidth(itemLabels[i]);
            // The sound on and off labels are compared by reference with the getText results and
            // measured at the wider of the two, so switching between them keeps the width.
            if (itemLabels[i] == GameEngine.getText("soundOn")) {
                labelWidths[i] = (short)Math.max(labelWidths[i], GameEngine.mainFont.stringWidth(GameEngine.getText("soundOff")));
            }
            else if (itemLabels[i] == GameEngine.getText("soundOff")) {
                labelWidths[i] = (short)Math.max(labelWidths[i], GameEngine.mainFont.stringWidth(GameEngine.getText("soundOn")));
            }
            maxLabelWidth = Math.max(maxLabelWidth, labelWidths[i]);
        }
        // The width is capped at the screen width minus two font heights, then labelExtraWidth and
        // a quarter row are added as padding, but never beyond the screen width.
        maxLabelWidth = Math.min(GameEngine.screenWidth - (GameEngine.mainFont.getHeight() << 1), maxLabelWidth);
        maxLabelWidth += labelExtraWidth + (rowHeight >> 2);
        if (maxLabelWidth > GameEngine.screenWidth) {
            maxLabelWidth = GameEngine.screenWidth;
        }
        keepSelectionVisible();
        // The list restarts at the top and then scrolls so the selected row comes first where
        // possible: item 7 with 40-pixel rows asks for -280, which the lower limit may raise to
        // -160.
        listScrollY = 0;
        clampScroll(selectedIndex * rowHeight, rowHeight);
        // A new layout cancels any pending confirm.
        pendingState = 0;
    }

    private static void resetScrollText(final int scrollEnd) {
        scrollStart = 0;
        MainMenu.scrollEnd = scrollEnd;
        scrollInitialEnd = MainMenu.scrollEnd;
        scrollTimestamp = System.currentTimeMillis();
        // Clearing scrollText makes the next scrollLabel call take a new window at once.
        scrollText = null;
    }

    private static void keepSelectionVisible() {
        // The check is against visibleCount from the top: with 6 visible rows, selecting item 8
        // sets firstVisibleIndex to 3.
        if (selectedIndex < firstVisibleIndex) {
            firstVisibleIndex = selectedIndex;
        }
        else if (selectedIndex >= visibleCount) {
            firstVisibleIndex = selectedIndex - visibleCount + 1;
        }
    }
}
