// Stand-in for ShareSDK's Platform: signs in a local stand-in account of the platform and reports shares as done.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.UUID;

import android.os.Handler;
import android.os.Looper;

public class Platform {
	public static final int ACTION_USER_INFOR = 1;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.userId != null;
	}

	public void removeAccount() {
		db.removeAccount();
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/**
	 * The flag is ignored in this stub; in ShareSDK, SSOSetting(true) turns off sign-in through
	 * the platform's own app.
	 */
	public void SSOSetting(boolean disable) {
	}

	/**
	 * Signs in at once as a fixed account derived from the platform name, whatever account is
	 * passed, where ShareSDK authorises with the real platform and fetches that user.
	 */
	public void showUser(String account) {
		db.userId = UUID.nameUUIDFromBytes(("standin:" + name).getBytes()).toString().replace("-", "").toUpperCase();
		db.userName = name + "用户";
		db.userIcon = "";
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", db.userId);
		res.put("nickname", db.userName);
		report(ACTION_USER_INFOR, res);
	}

	/** What this platform last posted (the share as the outside world sees it). */
	public HashMap<String, Object> lastShare;

	public void share(ShareParams sp) {
		lastShare = new HashMap<String, Object>(sp.params);
		// the action of a share is read by no listener
		report(0, new HashMap<String, Object>(lastShare));
	}

	private void report(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener l = listener;
		if (l == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				l.onComplete(Platform.this, action, res);
			}
		});
	}

	public static class ShareParams {
		final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setTitle(String s) {
			params.put("title", s);
		}

		public void setTitleUrl(String s) {
			params.put("titleUrl", s);
		}

		public void setText(String s) {
			params.put("text", s);
		}

		public void setImageUrl(String s) {
			params.put("imageUrl", s);
		}

		public void setSite(String s) {
			params.put("site", s);
		}

		public void setUrl(String s) {
			params.put("url", s);
		}

		public void setShareType(int t) {
			params.put("shareType", t);
		}
	}
}
