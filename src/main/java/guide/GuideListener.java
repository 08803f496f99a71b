package guide;

/**
 * Callbacks of a GuideHelper; both do nothing unless overridden.
 */
public class GuideListener {

    /**
     * Called after the overlay is added to the decor view.
     */
    public void onShowed(GuideHelper helper) {
    }

    /**
     * Called after the overlay is removed and cleared.
     */
    public void onRemoved(GuideHelper helper) {
    }
}
