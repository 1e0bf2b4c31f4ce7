/*
 * Holds the history screen's one recycler view, found by id in the constructor and null if the
 * layout has no recycler_view.
 */
package com.welrizo.jmq.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.welrizo.jmq.R;

/** The views of fragment_history that its screen reads. */
public class FragmentHistoryBinding extends PlainBinding {
    public final RecyclerView recyclerView;

    public FragmentHistoryBinding(DataBindingComponent component, View root) {
        super(component, root);
        recyclerView = root.findViewById(R.id.recycler_view);
    }
}
