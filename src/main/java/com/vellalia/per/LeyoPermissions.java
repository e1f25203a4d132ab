/*
 * Builds a runtime permission request as with(activity).permission(...).request(callback). request
 * checks each permission; if all are granted, which is always so below Android 6, the callback
 * answers synchronously. Otherwise a UI-less PermissionFragment is added. It asks the system in
 * onCreate, and in onRequestPermissionsResult it removes itself and reports either the granted
 * list or the denied ones. permission must be called before request, because request reads
 * mPermissions.
 */
package com.vellalia.per;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission requests. Permissions already granted answer at once; the others are asked
 * through a headless fragment that hands the system's answer to the OnPermission.
 */
public class LeyoPermissions {
    private final Activity mActivity;
    /**
     * Set by permission; null until then.
     */
    private String[] mPermissions;

    private LeyoPermissions(Activity activity) {
        mActivity = activity;
    }

    public static LeyoPermissions with(Activity activity) {
        return new LeyoPermissions(activity);
    }

    public LeyoPermissions permission(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public void request(OnPermission callback) {
        // Stays true only if every permission is granted; a single missing one sends the whole set
        // to the fragment, already granted ones included.
        boolean granted = true;
        for (String permission : mPermissions) {
            // Before Android 6 every permission is granted at install.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            // On this path all is always true, and the list is every requested permission.
            callback.hasPermission(Arrays.asList(mPermissions), true);
            return;
        }
        // The fields are set directly before the fragment is added, so they are in place when its
        // onCreate runs.
        PermissionFragment fragment = new PermissionFragment();
        fragment.mPermissions = mPermissions;
        fragment.mCallback = callback;
        // commitAllowingStateLoss lets the request go through even after the activity saved its
        // state, where commit would throw IllegalStateException.
        mActivity.getFragmentManager().beginTransaction().add(fragment, PermissionFragment.TAG).commitAllowingStateLoss();
    }

    public static class PermissionFragment extends Fragment {
        /**
         * Tag under which the fragment manager holds the fragment.
         */
        static final String TAG = "LeyoPermissions";
        String[] mPermissions;
        OnPermission mCallback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Request code 1 is the only one used, so the result handler doesn't check it.
            requestPermissions(mPermissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> denied = new ArrayList<>();
            // True once any denied permission no longer shows a rationale.
            boolean quick = false;
            // permissions and grantResults are parallel arrays of the same length.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                    // No rationale to show means the user denied it for good.
                    quick |= !shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            // The fragment removes itself before reporting, so a later request adds a fresh one.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // E.g. READ_PHONE_STATE denied puts it in denied and calls noPermission. If the system
            // hands back empty arrays, denied stays empty and hasPermission gets an empty list.
            if (denied.isEmpty()) {
                mCallback.hasPermission(Arrays.asList(permissions), true);
            } else {
                mCallback.noPermission(denied, quick);
            }
        }
    }
}
