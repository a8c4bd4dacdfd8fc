/*
 * Adds server login fields to SocketDetailData: an app id, an app secret, a re-login flag and a
 * version name. The three string setters return this so they can be chained, as in new
 * ServerLoginData().setAppId(a).setAppSecret(s). setReLogin returns void, so it has to be called
 * as its own statement.
 */
package info.brilezo.extention.model.data;

public class ServerLoginData extends SocketDetailData {

	private String appId;
	private String appSecret;

	private boolean reLogin = false;
	private String versionName; // 版本的名称


	public String getAppId() {
		return appId;
	}

	public ServerLoginData setAppId(String appId) {
		this.appId = appId;
		return this;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public ServerLoginData setAppSecret(String appSecret) {
		this.appSecret = appSecret;
		return this;
	}

	public boolean isReLogin() {
		return reLogin;
	}

	public void setReLogin(boolean reLogin) {
		this.reLogin = reLogin;
	}

	public String getVersionName() {
		return versionName;
	}

	public ServerLoginData setVersionName(String versionName) {
		this.versionName = versionName;
		return this;
	}
}
