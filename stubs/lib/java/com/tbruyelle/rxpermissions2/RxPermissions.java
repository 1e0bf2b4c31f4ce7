// Stand-in for RxPermissions: runtime permission requests as an Observable.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final FragmentActivity mActivity;

    public RxPermissions(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Emits one Permission per name, in order, then completes: granted names at once, the others after
     * the system asked the user.
     */
    public Observable<Permission> requestEach(String... permissions) {
        return Observable.create(emitter -> {
            Runnable request = () -> {
                List<String> ask = new ArrayList<>();
                for (String name : permissions) {
                    // Permissions revoked by policy are asked for here, while RxPermissions
                    // reports them denied without asking.
                    if (ContextCompat.checkSelfPermission(mActivity, name) == PackageManager.PERMISSION_GRANTED) {
                        emitter.onNext(new Permission(name, true, false));
                    } else {
                        ask.add(name);
                    }
                }
                if (ask.isEmpty()) {
                    emitter.onComplete();
                    return;
                }
                // A new fragment is added for each request, whereas RxPermissions reuses one
                // headless fragment found by its tag.
                AskFragment fragment = new AskFragment();
                fragment.mAsk = ask;
                fragment.mEmitter = emitter;
                mActivity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
                fragment.requestPermissions(ask.toArray(new String[0]), 1);
            };
            if (Looper.myLooper() == Looper.getMainLooper()) request.run();
            else new Handler(Looper.getMainLooper()).post(request);
        });
    }

    /** Headless fragment that receives the system's answer. */
    public static class AskFragment extends Fragment {

        List<String> mAsk;
        ObservableEmitter<Permission> mEmitter;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (mEmitter != null) {
                // The answer may come in another order, so it is matched by name.
                List<String> granted = new ArrayList<>();
                for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) granted.add(permissions[i]);
                }
                for (String name : mAsk) {
                    mEmitter.onNext(new Permission(name, granted.contains(name), requireActivity().shouldShowRequestPermissionRationale(name)));
                }
                mEmitter.onComplete();
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
