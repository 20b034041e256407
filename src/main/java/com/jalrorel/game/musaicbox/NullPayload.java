/*
 * News item with no content: it writes nothing to the stream and reports no content.
 */
package com.jalrorel.game.musaicbox;

import java.io.DataOutputStream;

public final class NullPayload extends NewsItem {
    @Override
    public final void writeTo(DataOutputStream stream) {}

    @Override
    public final boolean hasContent() { return false; }
}
