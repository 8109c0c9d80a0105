// Stand-in for RxPermissions 2 (com.tbruyelle.rxpermissions2.RxPermissions), which no registry serves.
// request(...) answers, on subscribe, whether all the permissions are granted. Missing ones are asked
// of the system through a headless support fragment; when the answer comes back (or the activity
// resumes after the permission screen with the request still open) the grants are read again from
// checkSelfPermission.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {
    static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    /** The activity must be a support FragmentActivity (it hosts the headless fragment). */
    public RxPermissions(Activity activity) {
        this.activity = (FragmentActivity) activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                List<String> missing = new ArrayList<>();
                for (String permission : permissions) {
                    if (!isGranted(permission)) missing.add(permission);
                }
                if (missing.isEmpty()) {
                    emitter.onNext(true);
                    emitter.onComplete();
                    return;
                }
                getFragment().request(missing.toArray(new String[0]), permissions, emitter);
            }
        });
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private RxPermissionsFragment getFragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    /** Headless fragment that owns the open requests, keyed by request code. */
    public static class RxPermissionsFragment extends Fragment {
        private final SparseArray<Pending> pending = new SparseArray<>();
        private int lastRequestCode;

        void request(String[] missing, String[] all, ObservableEmitter<Boolean> emitter) {
            // Fragment request codes must fit in the lower 16 bits.
            lastRequestCode = lastRequestCode % 0xff + 1;
            pending.put(lastRequestCode, new Pending(all, emitter));
            requestPermissions(missing, lastRequestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            Pending request = pending.get(requestCode);
            if (request == null) return;
            pending.remove(requestCode);
            request.answer(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            // The permission screen is coming up over the activity.
            for (int i = 0; i < pending.size(); i++) {
                pending.valueAt(i).screenShown = true;
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // The permission screen has gone without a result: answer from the current grants.
            for (int i = pending.size() - 1; i >= 0; i--) {
                Pending request = pending.valueAt(i);
                if (request.screenShown) {
                    pending.removeAt(i);
                    request.answer(this);
                }
            }
        }

        private static class Pending {
            final String[] permissions;
            final ObservableEmitter<Boolean> emitter;
            boolean screenShown;

            Pending(String[] permissions, ObservableEmitter<Boolean> emitter) {
                this.permissions = permissions;
                this.emitter = emitter;
            }

            void answer(Fragment fragment) {
                boolean granted = fragment.getContext() != null;
                for (String permission : permissions) {
                    granted = granted && ContextCompat.checkSelfPermission(fragment.getContext(), permission)
                            == PackageManager.PERMISSION_GRANTED;
                }
                emitter.onNext(granted);
                emitter.onComplete();
            }
        }
    }
}
