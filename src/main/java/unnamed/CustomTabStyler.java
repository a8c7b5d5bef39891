/*
 * Creates each tab with its fragment's title and its own copy of the icon. As the selection
 * listener, it then switches the icon tint between the normal and selected colors.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.jiu.bjjbstep.R;

/**
 * Builds the bottom tabs from the tab fragments (title from getLayoutId, icon from getLayoutRes)
 * and tints the selected tab's icon apart from the others.
 */
public class CustomTabStyler implements TabLayout.OnTabSelectedListener {

    public static TabLayout.Tab newTab(Context context, TabLayout tabLayout, StepFragment fragment) {
        TabLayout.Tab tab = tabLayout.newTab();
        // getLayoutId must be a string resource id and getLayoutRes a drawable id.
        tab.setText(fragment.getLayoutId());
        // The icon is wrapped and mutated below so tinting it leaves other users of the same
        // resource unchanged.
        Drawable icon = ContextCompat.getDrawable(context, fragment.getLayoutRes());
        if (icon != null) {
            // Tinted after setIcon, which clears the tint of the icon it shows.
            tab.setIcon(DrawableCompat.wrap(icon).mutate());
            tint(tab, R.color.main_tab_normal);
        }
        return tab;
    }

    private static void tint(TabLayout.Tab tab, int colorRes) {
        Drawable icon = tab.getIcon();
        // Without a parent there is no Context to read the color from, so nothing is tinted.
        if (icon != null && tab.parent != null) {
            DrawableCompat.setTint(icon, ContextCompat.getColor(tab.parent.getContext(), colorRes));
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab != null) {
            tint(tab, R.color.main_tab_selected);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tint(tab, R.color.main_tab_normal);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
