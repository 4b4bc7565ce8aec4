// Stand-in for OnekeyShare: show() hands the title, text and link on to Android's own share
// (an ACTION_SEND chooser). The ShareSDK-only settings (platform, theme, images, site, venue) have no
// counterpart there and are ignored.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
	private String title;
	private String text;
	private String url;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void show(Context context) {
		String body = text == null ? url : url == null ? text : text + "\n" + url;
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(Intent.createChooser(send, title));
	}

	public void setSilent(boolean silent) {
	}

	/**
	 * Ignored: the chooser always opens, where OnekeyShare would share straight to the named
	 * platform.
	 */
	public void setPlatform(String platform) {
	}

	public void setTheme(OnekeyShareTheme theme) {
	}

	public void setDialogMode() {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setImagePath(String imagePath) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setVenueName(String venueName) {
	}

	public void setVenueDescription(String venueDescription) {
	}

	public void addHiddenPlatform(String platform) {
	}
}
