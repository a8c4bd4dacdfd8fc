/*
 * Carries a notice whose read state is being changed, with the outcome as a success flag and a
 * message; setSuccess and setMessage return this for chaining, while setNoticeData returns void.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.AppNoticeData;

/**
 * 公告管理
 */
public class ActionNoticeMakeRead {
    private boolean success;
    private String message;
    private AppNoticeData noticeData;

    public AppNoticeData getNoticeData() {
        return noticeData;
    }

    public void setNoticeData(AppNoticeData noticeData) {
        this.noticeData = noticeData;
    }

    public String getMessage() {
        return message;
    }

    public ActionNoticeMakeRead setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public ActionNoticeMakeRead setSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
