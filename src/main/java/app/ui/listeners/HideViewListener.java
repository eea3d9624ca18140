/*
 * On click, sets the screen's help layout to GONE, so it is hidden and no longer takes space in
 * the layout.
 */
package app.ui.listeners;

import android.view.View;

import com.apps.ips.teacheraidepro3.CategoriesAndWeightingNew;

public class HideViewListener implements View.OnClickListener {
    private final CategoriesAndWeightingNew screen;

    public HideViewListener(CategoriesAndWeightingNew screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.helpLayout.setVisibility(View.GONE);
    }
}
