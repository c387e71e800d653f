/*
 * Base for the app's fragments. It gives each one a class-name log tag, the MainApplication
 * singleton and toast helpers. Its permission check reports success through the overridable
 * permissionSuccess, both when every permission is already held and after the user grants them.
 */
package com.mitabex.wificar.base;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class BaseFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();
    /**
     * Read when the fragment is constructed, so MainApplication.onCreate must already have set the
     * instance; Android runs it before any activity exists.
     */
    protected MainApplication mApplication = MainApplication.getInstance();

    public void showShortToast(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    public void voiceToast(String command) {
        Toast.makeText(getActivity(), command, Toast.LENGTH_SHORT).show();
    }

    /**
     * Calls permissionSuccess at once when every permission is held; otherwise asks the user, and
     * onRequestPermissionsResult calls it once all are granted.
     */
    public void requestPermission(String[] permissions, int requestCode) {
        for (String permission : permissions) {
            if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // Asks for the whole array again, including permissions already held, as soon as
                // one is missing.
                requestPermissions(permissions, requestCode);
                return;
            }
        }
        permissionSuccess(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A single denial leaves permissionSuccess uncalled; an empty grantResults array passes
        // the loop and counts as success.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        permissionSuccess(requestCode);
    }

    /**
     * Does nothing unless a subclass overrides it and acts on requestCode.
     */
    public void permissionSuccess(int requestCode) {
    }
}
