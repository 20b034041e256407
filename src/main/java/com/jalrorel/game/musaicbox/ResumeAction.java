/*
 * Image button whose resume re-lays out its grandparent NewsTabView at the container's height,
 * makes that view the container's active item with scroll reset, and clears showingNews.
 */
package com.jalrorel.game.musaicbox;

public final class ResumeAction extends ImageButton {

	public ResumeAction(int x, int y, GameImage normalImage, GameImage pressedImage, GameImage selectedImage, ButtonHandler handler) {
		super(x, y, normalImage, pressedImage, selectedImage, handler);
	}

	@Override
	public final void resume(int x, int y) {
		// The cast fails unless the button sits two levels below a NewsTabView.
		NewsTabView view = (NewsTabView) this.parent.parent;
		WidgetContainer container = view.container;
		view.layout2(view.getWidth(), container.getHeight());
		container.setActive(view);
		view.showingNews = false;
	}
}
