/*
 * Activity result contract for requesting several runtime permissions at once. createIntent packs
 * the permission names into a request intent. getSynchronousResult lets the caller skip the launch
 * when every permission is already granted. parseResult turns the names and grant codes that come
 * back into a map from permission name to granted flag.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RequestMultiplePermissions extends ActivityResultContract<String[], Map<String, Boolean>> {
    /**
     * Stores the array under the permissions extra key; parseResult reads the names back from the
     * result intent under that same key.
     */
    public static Intent createIntent(String[] input) {
        return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
    }

    @Override
    public Intent createIntent(Context context, String[] input) {
        return RequestMultiplePermissions.createIntent(input);
    }

    @Override 
    public ActivityResultContract.SynchronousResult<Map<String, Boolean>> getSynchronousResult(Context context, String[] input) {
        // With nothing to ask for, an empty map is returned at once, so no request is launched.
        if ((input == null) || (input.length == 0)) {
            return new ActivityResultContract.SynchronousResult<>(Collections.emptyMap());
        }
        Map<String, Boolean> result = new IntegerMap<String, Boolean>();
        boolean all = true;
        for (String permission : input) {
            // A return of 0 is PackageManager.PERMISSION_GRANTED; any other value counts as not
            // granted.
            int ret = ContextHelper.checkSelfPermission(context, permission);
            boolean value;
            if (ret==0){
                value = true;
            } else {
                value = false;
            }
            result.put(permission, value);
            if (!value) {
                all = false;
            }
        }
        // A result is returned here only when every permission is already held. A null return
        // means there is no synchronous answer, so the request has to be launched. For example,
        // two granted and one denied gives null.
        if (all) {
            return new ActivityResultContract.SynchronousResult<>(result);
        }
        return null;
    }

    @Override 
    public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK; any other code, such as a cancel, produces an empty map.
        if (resultCode!=-1) {
            return Collections.emptyMap();
        }
        if (intent == null) {
            return Collections.emptyMap();
        }
        String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        // If either array is missing from the intent, the result is an empty map rather than a
        // partial one.
        if ((grantResults == null) || (permissions == null)) {
            return Collections.emptyMap();
        }
        Map<String, Boolean> result = new HashMap<>();
        int length = permissions.length;
        // Names and grant codes are paired by index, and code 0 maps to true. For example,
        // [CAMERA, RECORD_AUDIO] with codes [0, -1] gives CAMERA=true and RECORD_AUDIO=false.
        for (int i = 0; i < length; i++) {
            result.put(permissions[i], grantResults[i] == 0);
        }
        return result;
    }
}
