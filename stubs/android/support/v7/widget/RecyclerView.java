/*
 * Stand-in for the old support library's RecyclerView type, which no served artifact holds: the
 * melnykov FloatingActionButton's class names it (attachToRecyclerView), so it must exist for that
 * class to load. The app never attaches the button to one.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.ViewGroup;

public abstract class RecyclerView extends ViewGroup {

    public RecyclerView(Context context) {
        super(context);
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
