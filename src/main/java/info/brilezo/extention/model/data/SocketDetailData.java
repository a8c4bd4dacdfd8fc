package info.brilezo.extention.model.data;

/**
 * Reply header of the member server: errCode 0 is success.
 */
public class SocketDetailData {
    /**
     * Zero means success; any other value is an error, with errMsg giving its text.
     */
    private int errCode;
    private String errMsg;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
