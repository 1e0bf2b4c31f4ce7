/*
 * Holds the about screen's three text views, each found by id once in the constructor; a missing
 * id leaves its field null rather than failing here.
 */
package com.welrizo.jmq.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;

import com.welrizo.jmq.R;

/** The views of fragment_about that its screen reads. */
public class FragmentAboutBinding extends PlainBinding {
    public final TextView tvVersion;
    public final TextView tvTermOfUse;
    public final TextView tvTerm;

    public FragmentAboutBinding(DataBindingComponent component, View root) {
        super(component, root);
        tvVersion = root.findViewById(R.id.tv_version);
        tvTermOfUse = root.findViewById(R.id.tv_term_of_use);
        tvTerm = root.findViewById(R.id.tv_term);
    }
}
