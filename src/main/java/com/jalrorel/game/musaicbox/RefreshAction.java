/*
 * When run, asks the owning license checker to refresh for the stored callback, then passes
 * checker and callback to LicenseChecker.access$1700.
 */
package com.jalrorel.game.musaicbox;

final class RefreshAction implements Runnable {

	final LicenseCallback task;

	RefreshAction(LicenseCallback task, LicenseChecker checker) {
		this.task = task;
	}

	@Override
	public final void run() {
		this.task.owner.refresh(this.task.callback);
		LicenseChecker.access$1700(this.task.owner, this.task.callback);
	}
}
