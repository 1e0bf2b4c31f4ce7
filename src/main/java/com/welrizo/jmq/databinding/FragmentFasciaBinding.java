/*
 * Holds the fascia screen's views: four text views and nine views typed as plain View, all found
 * by id once in the constructor.
 */
package com.welrizo.jmq.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;

import com.welrizo.jmq.R;

/** The views of fragment_fascia that its screen reads. */
public class FragmentFasciaBinding extends PlainBinding {
    public final TextView tvMac;
    public final TextView tvBindDesc;
    public final TextView tvBindMac;
    public final TextView test;
    /**
     * These nine fields are typed as plain View, so only View methods such as visibility and click
     * listeners are reachable; widget-specific calls would need a cast.
     */
    public final View testLayout;
    public final View startMassage;
    public final View stopMassage;
    public final View pauseMassage;
    public final View readFactoryMassage;
    public final View readModelMassage;
    public final View twoMassage;
    public final View fiveMassage;
    public final View readMassage;

    /**
     * Lookups run once, after PlainBinding's constructor stores the root; an id absent from the
     * layout leaves its final field null for the life of the binding.
     */
    public FragmentFasciaBinding(DataBindingComponent component, View root) {
        super(component, root);
        tvMac = root.findViewById(R.id.tv_mac);
        tvBindDesc = root.findViewById(R.id.tv_bind_desc);
        tvBindMac = root.findViewById(R.id.tv_bind_mac);
        test = root.findViewById(R.id.test);
        testLayout = root.findViewById(R.id.test_layout);
        startMassage = root.findViewById(R.id.start_massage);
        stopMassage = root.findViewById(R.id.stop_massage);
        pauseMassage = root.findViewById(R.id.pause_massage);
        readFactoryMassage = root.findViewById(R.id.read_factory_massage);
        readModelMassage = root.findViewById(R.id.read_model_massage);
        twoMassage = root.findViewById(R.id.two_massage);
        fiveMassage = root.findViewById(R.id.five_massage);
        readMassage = root.findViewById(R.id.read_massage);
    }
}
