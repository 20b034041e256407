/*
 * Stand-in for the subscription (licence) SDK's context: the SDK can't be had here. It contacts
 * nothing and holds no subscription: it answers unpaid unless a test's own call to setPaid says
 * otherwise.
 */
package gc.tanla;

import android.content.Context;

public class LMGContextImpl extends LMGContext {
	private Context context;
	private boolean paid;

	public void setContext(Context context) {
		this.context = context;
	}

	/** For tests only: nothing in the program calls it. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	boolean isPaid() {
		return paid && context != null;
	}
}
