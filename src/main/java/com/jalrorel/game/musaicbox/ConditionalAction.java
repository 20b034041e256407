/*
 * When run, delivers a stored license result to a callback only while the owning checker still
 * lists that callback. The pending timeout is cancelled first. Afterwards the checker and callback
 * go to LicenseChecker.access$1700.
 */
package com.jalrorel.game.musaicbox;

final class ConditionalAction implements Runnable {

	final LicenseCallback task;
	final int type;
	final String key;
	final String value;

	ConditionalAction(LicenseCallback task, int type, String key, String value) {
		this.task = task;
		this.type = type;
		this.key = key;
		this.value = value;
	}

	@Override
	public final void run() {
		if (this.task.owner.callbacks.contains(this.task.callback)) {
			this.task.cancelTimeout();
			this.task.callback.onResult(this.task.owner.session, this.type, this.key, this.value);
			LicenseChecker.access$1700(this.task.owner, this.task.callback);
		}

	}
}
