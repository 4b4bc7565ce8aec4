// Stand-in for ShareSDK's Platform: a registered platform (name, id, sort id). Sign-in is a service that
// can't be had here: showUser answers the listener with onError, and no account is ever held.
package cn.sharesdk.framework;

public class Platform {
	private final String name;
	private final int id;
	private final int sortId;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name, int id, int sortId) {
		this.name = name;
		this.id = id;
		this.sortId = sortId;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public int getSortId() {
		return sortId;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return false;
	}

	public void SSOSetting(boolean disable) {
	}

	public void removeAccount(boolean removeCookie) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Always ends in onError, where ShareSDK would fetch the user and call onComplete with the
	 * user's data.
	 */
	public void showUser(String account) {
		if (listener != null) {
			listener.onError(this, 0, new IllegalStateException("no sign-in service for " + name));
		}
	}
}
