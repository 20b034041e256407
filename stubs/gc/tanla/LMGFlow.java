/*
 * Stand-in for the subscription (licence) SDK's flow: the SDK can't be had here. It contacts no
 * address and answers at once: unpaid (no licence, then end of game), or, only when a test has
 * called LMGContextImpl.setPaid(true), paid (valid licence, then start of game).
 */
package gc.tanla;

public class LMGFlow {
	private final LMGObserver observer;

	public LMGFlow(LMGObserver observer) {
		this.observer = observer;
	}

	public void vStartFlow() {
		if (((LMGContextImpl) LMGContext.getInstance()).isPaid()) {
			observer.notify(GameSplashL.STATUS_VALID_LICENSE);
			observer.notify(GameSplashL.STATUS_START_GAME);
		} else {
			observer.notify(GameSplashL.STATUS_NO_LICENSE);
			observer.notify(GameSplashL.STATUS_END_GAME);
		}
	}
}
