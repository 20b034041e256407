/*
 * Runnable that, when run, creates an EditText on the app context and stores it in the owning
 * TextField.
 */
package com.jalrorel.game.musaicbox;

import android.widget.EditText;

final class EditTextCreator implements Runnable {

	final TextField owner;

	EditTextCreator(TextField field) {
		this.owner = field;
	}

	@Override
	public final void run() {
		this.owner.editText = new EditText(AppCtrl.context);
	}
}
