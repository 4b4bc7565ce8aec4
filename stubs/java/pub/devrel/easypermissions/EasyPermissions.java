// Stand-in for EasyPermissions (pub.devrel.easypermissions): Android's runtime permission check and
// request, with the results handed to the PermissionCallbacks.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class EasyPermissions {

	public interface PermissionCallbacks {

		void onPermissionsGranted(int requestCode, List<String> perms);

		void onPermissionsDenied(int requestCode, List<String> perms);
	}

	public static boolean hasPermissions(Context context, String... perms) {
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
		ActivityCompat.requestPermissions(activity, perms, requestCode);
	}

	/**
	 * After a denial, a permission whose rationale Android no longer offers was denied for good.
	 */
	public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> perms) {
		for (String perm : perms) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
				return true;
			}
		}
		return false;
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
			PermissionCallbacks callbacks) {
		List<String> granted = new ArrayList<String>();
		List<String> denied = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			(grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
		}
		if (!granted.isEmpty()) {
			callbacks.onPermissionsGranted(requestCode, granted);
		}
		if (!denied.isEmpty()) {
			callbacks.onPermissionsDenied(requestCode, denied);
		}
	}
}
