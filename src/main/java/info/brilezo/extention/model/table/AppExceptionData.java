/*
 * Plain carrier for one crash report: six string fields, each with a getter and a setter and no
 * default value, so any field the caller never sets stays null when the object is read or
 * serialized.
 */
package info.brilezo.extention.model.table;

/**
 * Crash report sent to the server.
 */
public class AppExceptionData {
    private String versionCode;
    private String versionName;
    private String packageName;
    private String buildData;
    private String buildVersion;
    /**
     * The exception text is kept exactly as given; nothing here trims it, bounds its length or
     * checks it for null.
     */
    private String exceptionDetail;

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

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getBuildData() {
        return buildData;
    }

    public void setBuildData(String buildData) {
        this.buildData = buildData;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public String getExceptionDetail() {
        return exceptionDetail;
    }

    public void setExceptionDetail(String exceptionDetail) {
        this.exceptionDetail = exceptionDetail;
    }
}
