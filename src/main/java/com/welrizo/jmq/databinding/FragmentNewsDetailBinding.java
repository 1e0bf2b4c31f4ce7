/*
 * Holds the news detail screen's QMUIWebView under the same webview_container id that
 * ActivityWebViewBinding reads, found once in the constructor.
 */
package com.welrizo.jmq.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import com.qmuiteam.qmui.widget.webview.QMUIWebView;

import com.welrizo.jmq.R;

/** The views of fragment_news_detail that its screen reads. */
public class FragmentNewsDetailBinding extends PlainBinding {
    public final QMUIWebView webviewContainer;

    public FragmentNewsDetailBinding(DataBindingComponent component, View root) {
        super(component, root);
        webviewContainer = root.findViewById(R.id.webview_container);
    }
}
