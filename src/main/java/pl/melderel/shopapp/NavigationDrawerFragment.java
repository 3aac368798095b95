package pl.melderel.shopapp;

import android.support.v4.app.Fragment;

/**
 * Navigation drawer; the drawer screens implement its callbacks to open the entry picked at a
 * position.
 */
public class NavigationDrawerFragment extends Fragment {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }
}
