/*
 * Forwards every checked-state change of a compound button to its ChoiceItem, ignoring the button
 * and the new state.
 */
package com.jalrorel.game.musaicbox;

import android.widget.CompoundButton;

final class ToggleListener implements CompoundButton.OnCheckedChangeListener
{
	final ChoiceItem owner;

	ToggleListener(ChoiceItem caller)
	{
		this.owner = caller;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked)
	{
		owner.onSelectionChanged();
	}
}
