/*
 * A layer whose show, hide and update hooks do nothing, and whose equality is decided by
 * Globals.isSame on the other object.
 */
package com.jalrorel.game.musaicbox;

public final class EmptyLayer extends BaseLayer {

    @Override
    protected final void onShow() {
    }

    @Override
    protected final void onHide() {
    }

    @Override
    protected final void onUpdate() {
    }

    @Override
    public final boolean equals(Object obj) {
        return Globals.isSame(obj);
    }
}
