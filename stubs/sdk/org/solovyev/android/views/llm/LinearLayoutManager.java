// Stand-in for solovyev linear-layout-manager (org.solovyev.android.views.llm), whose served aar is built on the old support library.
package org.solovyev.android.views.llm;

import android.content.Context;

/**
 * The androidx layout manager already measures wrap_content RecyclerViews, so nothing is added.
 */
public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
