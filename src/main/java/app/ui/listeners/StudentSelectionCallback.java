package app.ui.listeners;

/**
 * Callback interface for scroll changes of an
 * {@link ObservableHorizontalScrollView}. Implementations receive the scroll
 * view that changed along with updated scroll coordinates.
 */
public interface StudentSelectionCallback {
    /**
     * Called when the scroll view has scrolled.
     *
     * @param scrollView the horizontal scroll view that changed
     * @param x          the new horizontal scroll position
     * @param y          the new vertical scroll position
     * @param oldX       the old horizontal scroll position
     * @param oldY       the old vertical scroll position
     */
    void onSelected(ObservableHorizontalScrollView scrollView, int x, int y, int oldX, int oldY);
}
