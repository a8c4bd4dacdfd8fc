/*
 * Holds the fields of a newest-version reply as plain properties. apkName and description start as
 * empty strings, so they read as empty rather than null before they are set, while versionCode,
 * versionName and downloadUrl stay null until set.
 */
package info.brilezo.extention.update;

/**
 * Description of the newest program version, from the update server.
 */
public class UpdateProgramData {
    private String versionCode;
    private String versionName;
    /** Empty when there is no update */
    private String apkName = "";
    private String downloadUrl;
    private String description = "";
    /** 1 is a forced update */
    private int updateLevel;

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * Being empty by default lets a caller test for no update without a null check.
     */
    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Reads 0 unless it has been set, and 0 is not the forced level 1.
     */
    public int getUpdateLevel() {
        return updateLevel;
    }

    public void setUpdateLevel(int updateLevel) {
        this.updateLevel = updateLevel;
    }
}
