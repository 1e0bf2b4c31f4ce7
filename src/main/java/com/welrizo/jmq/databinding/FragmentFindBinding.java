/*
 * Holds the find screen's swipe refresh layout and recycler view, each found by id once in the
 * constructor; either field is null if the layout lacks its id.
 */
package com.welrizo.jmq.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welrizo.jmq.R;

/** The views of fragment_find that its screen reads. */
public class FragmentFindBinding extends PlainBinding {
    public final SwipeRefreshLayout refreshLayout;
    public final RecyclerView recyclerView;

    public FragmentFindBinding(DataBindingComponent component, View root) {
        super(component, root);
        refreshLayout = root.findViewById(R.id.refresh_layout);
        recyclerView = root.findViewById(R.id.recycler_view);
    }
}
