/*
 * Stand-in for the subscription (licence) SDK's context: the SDK can't be had here. It holds the
 * one LMGContextImpl.
 */
package gc.tanla;

public abstract class LMGContext {
	private static LMGContextImpl instance;

	public static LMGContext getInstance() {
		if (instance == null) instance = new LMGContextImpl();
		return instance;
	}
}
