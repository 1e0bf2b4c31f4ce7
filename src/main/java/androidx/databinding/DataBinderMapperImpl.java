/*
 * Returns the binding for a layout inflated through data binding by comparing its id, one check at
 * a time, with each supported layout in the app's R. A layout that is not listed gets null. The
 * array form, tag lookup and BR-id naming are not supported and return null, 0 and null.
 */
package androidx.databinding;

import android.view.View;

import com.welrizo.jmq.R;
import com.welrizo.jmq.databinding.*;

/** Maps each layout inflated through DataBindingUtil to its hand-written binding. */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent c, View view, int layoutId) {
        if (layoutId == R.layout.fragment_login) return new FragmentLoginBinding(c, view);
        if (layoutId == R.layout.fragment_phone_login) return new FragmentPhoneLoginBinding(c, view);
        if (layoutId == R.layout.fragment_new_user_info) return new FragmentNewUserInfoBinding(c, view);
        if (layoutId == R.layout.activity_home) return new ActivityHomeBinding(c, view);
        if (layoutId == R.layout.fragment_home) return new FragmentHomeBinding(c, view);
        if (layoutId == R.layout.fragment_history) return new FragmentHistoryBinding(c, view);
        if (layoutId == R.layout.fragment_find) return new FragmentFindBinding(c, view);
        if (layoutId == R.layout.fragment_mine) return new FragmentMineBinding(c, view);
        if (layoutId == R.layout.fragment_setting) return new FragmentSettingBinding(c, view);
        if (layoutId == R.layout.fragment_about) return new FragmentAboutBinding(c, view);
        if (layoutId == R.layout.activity_web_view) return new ActivityWebViewBinding(c, view);
        if (layoutId == R.layout.fragment_news_detail) return new FragmentNewsDetailBinding(c, view);
        if (layoutId == R.layout.fragment_lesson_detail) return new FragmentLessonDetailBinding(c, view);
        if (layoutId == R.layout.fragment_start_lesson) return new FragmentStartLessonBinding(c, view);
        if (layoutId == R.layout.fragment_lesson_finish) return new FragmentLessonFinishBinding(c, view);
        if (layoutId == R.layout.fragment_fascia) return new FragmentFasciaBinding(c, view);
        // null tells the caller that this mapper has no binding for the id.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent c, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // 0 means no layout is known for any tag.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
