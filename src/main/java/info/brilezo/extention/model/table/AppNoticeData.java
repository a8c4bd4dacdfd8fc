/*
 * Describes one app notice row on top of CateTableData, which receives this class's reflection
 * descriptor at construction. Beyond field access, getDataByStatus picks non-deleted notices out
 * of a map by read status, with status 2 taking all of them, and syncAppNoticeData overwrites this
 * notice's fields with another's.
 */
package info.brilezo.extention.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * app消息通知
 */
public class AppNoticeData extends CateTableData {
    /**
     * Built once when the class loads, before any constructor runs, and passed by the constructor
     * to CateTableData for every instance.
     */
    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(AppNoticeData.class);

    public AppNoticeData() {
        super(reflection);
    }

    private long subbranchId;//分店id
    private long dataId;//数据id
    private long userId;//用户id
    /**
     * An int flag that getDataByStatus compares directly with its status argument.
     */
    private int isRead;//是否已读
    private String moduleKey;//配置key
    private String moduleType;//推送类型
    private String title;//标题
    private String content;//内容
    private String dataType;//数据类型
    private String userName;//用户名

    public long getUserId() {
        return userId;
    }

    public long getSubbranchId() {
        return subbranchId;
    }

    public void setSubbranchId(long subbranchId) {
        this.subbranchId = subbranchId;
    }

    public long getDataId() {
        return dataId;
    }

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Scans the map's values and ignores its keys; output order follows HashMap iteration, not
     * insertion. Example: three non-deleted notices with isRead 0, 1 and 1 give two results for
     * status 1 and three for status 2. A null map throws NullPointerException.
     */
    @JSONField(serialize = false)
    public static ArrayList<AppNoticeData> getDataByStatus(int status, HashMap<Long, AppNoticeData> appNoticeDatas) {
        ArrayList<AppNoticeData> datas = new ArrayList<AppNoticeData>();
        for (AppNoticeData appNoticeData : appNoticeDatas.values()) {
            // Status 2 takes every non-deleted notice whatever its isRead value; any other status
            // must equal isRead exactly.
            if (status == 2 && appNoticeData.getIsDelete() == CateTableData.FALSE) {
                datas.add(appNoticeData);
            } else {
                if (appNoticeData.getIsRead() == status && appNoticeData.getIsDelete() == CateTableData.FALSE) {
                    datas.add(appNoticeData);
                }
            }
        }
        return datas;
    }

    /**
     * Copies all ten fields declared here plus isDelete from the argument, sharing its string
     * references, and returns true in every case; a null argument throws NullPointerException at
     * the first getter.
     */
    @JSONField(serialize = false)
    public boolean syncAppNoticeData(AppNoticeData appNotice) {
        this.setSubbranchId(appNotice.getSubbranchId());
        this.setDataId(appNotice.getDataId());
        this.setUserId(appNotice.getUserId());
        this.setIsRead(appNotice.getIsRead());
        this.setModuleKey(appNotice.getModuleKey());
        this.setModuleType(appNotice.getModuleType());
        this.setTitle(appNotice.getTitle());
        this.setContent(appNotice.getContent());
        this.setDataType(appNotice.getDataType());
        this.setUserName(appNotice.getUserName());
        this.setIsDelete(appNotice.getIsDelete());
        return true;
    }
}
