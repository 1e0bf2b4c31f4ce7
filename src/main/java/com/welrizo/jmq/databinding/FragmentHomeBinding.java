/*
 * Holds the home fragment's recycler view, looked up by id once; the same recycler_view id is read
 * by the find and history bindings from their own layouts.
 */
package com.welrizo.jmq.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.welrizo.jmq.R;

/** The views of fragment_home that its screen reads. */
public class FragmentHomeBinding extends PlainBinding {
    public final RecyclerView recyclerView;

    public FragmentHomeBinding(DataBindingComponent component, View root) {
        super(component, root);
        recyclerView = root.findViewById(R.id.recycler_view);
    }
}
