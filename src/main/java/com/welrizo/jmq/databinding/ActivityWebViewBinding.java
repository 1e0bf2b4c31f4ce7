/*
 * Holds the web view activity's single QMUIWebView, found by id in the constructor; it is null if
 * the layout lacks webview_container.
 */
package com.welrizo.jmq.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import com.qmuiteam.qmui.widget.webview.QMUIWebView;

import com.welrizo.jmq.R;

/** The views of activity_web_view that its screen reads. */
public class ActivityWebViewBinding extends PlainBinding {
    public final QMUIWebView webviewContainer;

    public ActivityWebViewBinding(DataBindingComponent component, View root) {
        super(component, root);
        webviewContainer = root.findViewById(R.id.webview_container);
    }
}
