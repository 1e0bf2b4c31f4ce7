/*
 * Holds the home activity's tab layout and view pager, each looked up once by id when the binding
 * is built; a layout without either id leaves that field null.
 */
package com.welrizo.jmq.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;

import com.welrizo.jmq.R;

/** The views of activity_home that its screen reads. */
public class ActivityHomeBinding extends PlainBinding {
    public final TabLayout tabLayout;
    public final ViewPager viewPager;

    public ActivityHomeBinding(DataBindingComponent component, View root) {
        super(component, root);
        tabLayout = root.findViewById(R.id.tab_layout);
        viewPager = root.findViewById(R.id.view_pager);
    }
}
