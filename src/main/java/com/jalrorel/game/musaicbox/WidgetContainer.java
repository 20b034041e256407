/*
 * Canvas that hosts a stack of BaseWindow children, paints them in push order and routes pointer
 * input to them as UiEvents: type 1 on press, 3 on drag, 2 on release. When an active item is set,
 * a vertical offset scrolls the content. Press and release points are shifted into content space
 * and made window-local before delivery. lastEvent records the gesture phase, so a drag only
 * continues after a press or another drag. A release is sent only when the press found a Widget,
 * and a release after a drag carries the distance moved.
 */
package com.jalrorel.game.musaicbox;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

public final class WidgetContainer extends BaseCanvas implements UiEventListener {

	/**
	 * Press point in content space, the reference for the first drag delta.
	 */
	private int anchorX;
	private int anchorY;
	/**
	 * Previous drag point, in screen space.
	 */
	private int lastX;
	private int lastY;
	public Stack children = new Stack();
	/**
	 * Per-axis sums of absolute drag deltas since the last delivered release. Moving 10 px right
	 * and then 10 px back gives 20.
	 */
	private int dragDX = 0;
	private int dragDY = 0;
	/**
	 * Widget found under the last press; without one, a release is ignored.
	 */
	private Widget dragTarget = null;
	private UiEvent lastEvent = null;
	protected BaseWindow activeItem = null;
	int offsetX = 0;
	int offsetY = 0;

	/**
	 * Only type 7 events are acted on, and they make the container show itself.
	 */
	private void handleCommand(UiEvent event) {
		if (event.type == 7) {
			this.show();
		}

	}

	/**
	 * Names are compared with !=, so only the identical String instance matches. The first match
	 * in push order wins, and null means no match.
	 */
	public final BaseWindow findChild(String name) {
		Enumeration elements = this.children.elements();

		BaseWindow window;
		do {
			if (!elements.hasMoreElements()) {
				return null;
			}

			window = (BaseWindow) elements.nextElement();
		} while (window.descriptor.name != name);

		return window;
	}

	public final void refreshActive() {
		if (this.activeItem != null) {
			this.activeItem.isModal();
		}

	}

	/**
	 * The +1/−1 nudge re-clamps offsetY to the new layout. With item 800 and screen 480, an offset
	 * of 500 becomes 320 and then 319.
	 */
	public final void scrollAll(int x, int y) {
		Enumeration elements = this.children.elements();

		while (elements.hasMoreElements()) {
			((BaseWindow) elements.nextElement()).layout(x, y);
		}

		this.scrollBy(0, 1);
		this.scrollBy(0, -1);
	}

	/**
	 * A new active item starts unscrolled.
	 */
	public final void setActive(BaseWindow window) {
		this.activeItem = window;
		this.offsetX = 0;
		this.offsetY = 0;
	}

	public final void dispatchEvent(UiEvent event) {
		if (event.target == this) {
			this.handleCommand(event);
		}

	}

	@Override
	public final void paint(Canvas canvas) {
		this.paintChildren(canvas, 0);
	}

	public final void paintChildren(Canvas canvas, int mode) {
		if (this.activeItem != null) {
			// Content is shifted up by the offset and shifted back afterwards, so anything drawn
			// later uses unscrolled coordinates.
			canvas.translate(-this.offsetX, -this.offsetY);
		}

		Enumeration elements = this.children.elements();

		// Later-added windows paint over earlier ones.
		while (elements.hasMoreElements()) {
			BaseWindow window = (BaseWindow) elements.nextElement();
			if (window.isVisible()) {
				window.render(canvas);
			}
		}

		if (this.activeItem != null) {
			canvas.translate(this.offsetX, this.offsetY);
		}

	}

	/**
	 * Active item handles the scroll first; offsetY moves only if onScroll returns false. Item 800
	 * px, screen 480 px: offset stays in 0..320.
	 */
	public final void scrollBy(int dx, int dy) {
		if (this.activeItem != null) {
			// The scroll is stored as a type 3 lastEvent, so a following drag continues from
			// lastX/lastY and the next release reports a drag distance.
			this.lastEvent = new UiEvent(this, this.activeItem, null, false, 3, 0, 0, dx, dy, 0);
			if (!this.activeItem.onScroll(dy) && dy != 0) {
				this.offsetY += dy;
				if (this.offsetY < 0) {
					this.offsetY = 0;
				} else if (this.offsetY + this.getHeight() > this.activeItem.getHeight()) {
					this.offsetY = Math.max(0, this.activeItem.getHeight() - this.getHeight());
				}

			}
		}
	}

	public final void addChild(BaseWindow window) {
		this.children.push(window);
	}

	@Override
	public final void pointerPressed(int x, int y) {
		// Converts screen coordinates to content coordinates; the window-local coordinates are
		// derived from these.
		x += this.offsetX;
		y += this.offsetY;
		this.anchorX = x;
		this.anchorY = y;
		this.dragTarget = null;
		Enumeration elements = this.children.elements();

		while (true) {
			// Hit testing starts from the first-added window and stops at the first visible hit,
			// so the earliest-added match gets the press. A press that hits no window leaves
			// lastEvent as it was.
			while (elements.hasMoreElements()) {
				BaseWindow window = (BaseWindow) elements.nextElement();
				if (window.isVisible() && TextUtils.inRect(x, y, window.getX(), window.getY(), window.getX() + window.getWidth(), window.getY() + window.getHeight())) {
					UiEvent event = new UiEvent(this, window, null, false, 1, x - window.getX(), y - window.getY(), 0);
					this.lastEvent = event;
					window.handleEvent(event);
					// If the event's target after handling is a Widget, it becomes the target
					// carried by the release.
					if (event.target instanceof Widget) {
						this.dragTarget = (Widget) event.target;
					}
					break;
				}
			}

			return;
		}
	}

	@Override
	public final void pointerReleased(int x, int y) {
		x += this.offsetX;
		y += this.offsetY;
		// The release goes to the window under the point, which may differ from the pressed one.
		// If no visible window contains the point, nothing is sent and the drag totals carry over.
		if (this.lastEvent != null && this.dragTarget != null) {
			Enumeration elements = this.children.elements();

			while (elements.hasMoreElements()) {
				BaseWindow window = (BaseWindow) elements.nextElement();
				if (window.isVisible() && TextUtils.inRect(x, y, window.getX(), window.getY(), window.getX() + window.getWidth(), window.getY() + window.getHeight())) {
					UiEvent event = new UiEvent(this, window, this.dragTarget, false, 2, x - window.getX(), y - window.getY(), 0);
					// After a drag, the release carries the travelled distance: 30 px across
					// and 40 down give 50.
					if (this.lastEvent.type != 3) {
						window.handleEvent(event);
					} else {
						event.options = new Hashtable();
						int distance = (int) Math.sqrt((double) (this.dragDX * this.dragDX + this.dragDY * this.dragDY));
						event.options.put("MSG_OPT_POINTERRELEASEDAFTERDRAG", new Integer(distance));
						window.handleEvent(event);
					}

					// The release becomes lastEvent, so later drags are ignored until a new press.
					this.lastEvent = event;
					this.dragDY = 0;
					this.dragDX = 0;
					break;
				}
			}

		}
	}

	@Override
	public final void pointerDragged(int x, int y) {
		if (!this.children.empty()) {
			int dx = 0;
			int dy = 0;
			// Drags always go to the last-added window, not to the one under the pointer.
			BaseWindow window = (BaseWindow) this.children.peek();
			// First drag after a press measures from the press point, later ones from the previous
			// drag point; any other last event, or none, ends the drag. The press point is in
			// content space, so the first delta adds the scroll offset.
			if (this.lastEvent != null && this.lastEvent.type == 1) {
				dx = x + this.offsetX - this.anchorX;
				dy = y + this.offsetY - this.anchorY;
			} else {
				if (this.lastEvent == null || this.lastEvent.type != 3) {
					return;
				}

				dx = x - this.lastX;
				dy = y - this.lastY;
			}

			this.lastX = x;
			this.lastY = y;
			// Coordinates here are raw screen values, unlike press and release, which are content-
			// and window-relative.
			UiEvent event = new UiEvent(this, window, null, false, 3, x, y, dx, dy, 0);
			this.lastEvent = event;
			this.dragDX += Math.abs(dx);
			this.dragDY += Math.abs(dy);
			window.handleEvent(event);
		}
	}
}
