/*
 * Horizontal scroll view that, after its normal scroll handling, forwards each scroll change with
 * new and old offsets to an optional StudentSelectionCallback.
 */
package app.ui.listeners;

import android.content.Context;
import android.widget.HorizontalScrollView;

public class ObservableHorizontalScrollView  extends HorizontalScrollView{
	public StudentSelectionCallback scrollListener = null;

	public ObservableHorizontalScrollView(Context context) {
		super(context);
	}

	@Override
	public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY){
		super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);

		// With no listener set, scrolling still works but nothing is notified.
		if(scrollListener != null){
			scrollListener.onSelected(this, scrollX, scrollY, oldScrollX, oldScrollY);
		}
	}

	public void setScrollViewListener(StudentSelectionCallback scrollViewListener){
		this.scrollListener = scrollViewListener;
	}
}
