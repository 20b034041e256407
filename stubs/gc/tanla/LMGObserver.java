/*
 * Stand-in for the subscription (licence) SDK's observer interface: the SDK can't be had here.
 */
package gc.tanla;

public interface LMGObserver {
	void notify(int status);
}
