// Stand-in for EasyPermissions' AppSettingsDialog (pub.devrel.easypermissions): a dialog with the
// rationale that opens the app's system settings page.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {

	private final Activity activity;
	private final int rationale;

	private AppSettingsDialog(Activity activity, int rationale) {
		this.activity = activity;
		this.rationale = rationale;
	}

	public void show() {
		new AlertDialog.Builder(activity).setMessage(rationale)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", activity.getPackageName(), null)));
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	public static class Builder {

		private final Activity activity;
		private int rationale;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder setRationale(int rationale) {
			this.rationale = rationale;
			return this;
		}

		public AppSettingsDialog build() {
			return new AppSettingsDialog(activity, rationale);
		}
	}
}
