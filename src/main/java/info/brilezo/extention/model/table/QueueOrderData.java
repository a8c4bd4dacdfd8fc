/*
 * Holds one queue entry (number, prefix, party size, phone, status and the channel it came from)
 * and offers static lookups over the shared in-memory map that CateSerializableManager keeps. Each
 * lookup scans the whole map and filters by date text, prefix, status, number or phone. The two
 * lookups that sort first rely on compareTo, so their results come newest first.
 * findQueueOrderCountByDate groups a second, all-records map by calendar day, and
 * findLineupDataByDate turns one such day group into a LineupStatistical summary. syncQueueOrder
 * copies another entry's own fields onto this one.
 */
package info.brilezo.extention.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.LineupStatistical;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

/**
 * Natural order is by creation time, newest first, which Collections.sort uses in
 * findQueueOrderDataByDay and getQueueOrderDatas.
 */
public class QueueOrderData extends CateTableData implements Comparable<QueueOrderData> {
    /**
     * Built once for the class and handed to CateTableData by the constructor, so every instance
     * shares the same descriptor.
     */
    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(QueueOrderData.class);

    private long subbranchId;
    private long memberId;
    private int peopleCount;
    /**
     * New entries start at 1, the only status findQueueOrderDataAll returns; findLineupDataByDate
     * counts status 2 as dining.
     */
    private int status = 1;
    private int fromType = 1;//1:工作站 2：手机 3：微信
    /**
     * findQueueOrderDataByCode compares this number as decimal text, not as a value.
     */
    private int code = 1;
    private int isSendWxMessage;
    private int isSendSmsMessage;
    private int sendErrorType;
    private String tableType;
    private String phone;
    private String codePrefix;

    public QueueOrderData() {
        super(reflection);
    }

    public long getSubbranchId() {
        return subbranchId;
    }

    public void setSubbranchId(long subbranchId) {
        this.subbranchId = subbranchId;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getIsSendWxMessage() {
        return isSendWxMessage;
    }

    public void setIsSendWxMessage(int isSendWxMessage) {
        this.isSendWxMessage = isSendWxMessage;
    }

    public int getIsSendSmsMessage() {
        return isSendSmsMessage;
    }

    public void setIsSendSmsMessage(int isSendSmsMessage) {
        this.isSendSmsMessage = isSendSmsMessage;
    }

    public int getSendErrorType() {
        return sendErrorType;
    }

    public void setSendErrorType(int sendErrorType) {
        this.sendErrorType = sendErrorType;
    }

    public String getTableType() {
        return tableType;
    }

    public void setTableType(String tableType) {
        this.tableType = tableType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCodePrefix() {
        return codePrefix;
    }

    public void setCodePrefix(String codePrefix) {
        this.codePrefix = codePrefix;
    }

    /**
     * Returns the entries whose creation-time text contains date and whose prefix equals
     * codePrefix, newest first. A status of 0 keeps every status; any other value must match
     * exactly. The date test is a text containment, so a partial date such as a year and month
     * alone also matches.
     */
    @JSONField(serialize = false)
    public static ArrayList<QueueOrderData> findQueueOrderDataByDay(String date, String codePrefix, int status) {
        ArrayList<QueueOrderData> datas = new ArrayList<>();
        // Sorting needs a list, so the map is turned into one before Collections.sort orders it
        // newest first.
        ArrayList<QueueOrderData> list = CateAppManager.getInstance().getRestaurantWorker().changeHashMaP2ArrayList(CateSerializableManager.getInstance().getQueueOrderDataHashMap());
        Collections.sort(list);
        for (QueueOrderData data :
                list) {
            if (data.getCreateTime().toString().contains(date) && data.getCodePrefix().equals(codePrefix)) {
                if (status == 0) {
                    datas.add(data);
                } else if (data.getStatus() == status) {
                    datas.add(data);
                }
            }
        }
        return datas;
    }

    /**
     * Returns the entries still at status 1, whatever their date or prefix, in the map's iteration
     * order without sorting.
     */
    public static ArrayList<QueueOrderData> findQueueOrderDataAll() {
        ArrayList<QueueOrderData> datas = new ArrayList<>();
        Collection<QueueOrderData> collection = CateSerializableManager.getInstance().getQueueOrderDataHashMap().values();
        for (QueueOrderData data :
                collection) {
            if (data.getStatus() == 1) {
                datas.add(data);
            }
        }
        return datas;
    }

    /**
     * Matches the number by decimal text containment, so code 12 finds entries numbered 12, 112 or
     * 120. Status must match exactly, with no 0 wildcard, and the order follows the map unsorted.
     */
    public static ArrayList<QueueOrderData> findQueueOrderDataByCode(long code, int status) {
        ArrayList<QueueOrderData> datas = new ArrayList<>();
        Collection<QueueOrderData> collection = CateSerializableManager.getInstance().getQueueOrderDataHashMap().values();
        for (QueueOrderData data :
                collection) {
            if (String.valueOf(data.getCode()).contains(String.valueOf(code))) {
                if (data.getStatus() == status) {
                    datas.add(data);
                }
            }
        }
        return datas;
    }

    /**
     * Uses the same containment match as findQueueOrderDataByCode, so part of a number also
     * matches. String.valueOf turns a null phone, stored or searched, into the text "null" rather
     * than throwing.
     */
    public static ArrayList<QueueOrderData> findQueueOrderDataByPhone(String phone, int status) {
        ArrayList<QueueOrderData> datas = new ArrayList<>();
        Collection<QueueOrderData> collection = CateSerializableManager.getInstance().getQueueOrderDataHashMap().values();
        for (QueueOrderData data :
                collection) {
            if (String.valueOf(data.getPhone()).contains(String.valueOf(phone))) {
                if (data.getStatus() == status) {
                    datas.add(data);
                }
            }
        }
        return datas;
    }

    /**
     * Groups every entry of the all-records map, not the map the other lookups use, by creation
     * day formatted as yyyy-MM-dd. The map values are lists, not counts. Example: three entries,
     * two from one day and one from the next, give two keys holding lists of two and one.
     */
    public static HashMap<String, ArrayList<QueueOrderData>> findQueueOrderCountByDate() {
        HashMap<String, ArrayList<QueueOrderData>> hashMap = new HashMap<>();
        Collection<QueueOrderData> collection = CateSerializableManager.getInstance().getQueueOrderDataAllHashMap().values();
        for (QueueOrderData data :
                collection) {
            if (hashMap.containsKey(BrilezoUtilsDateTime.date2String(data.getCreateTime().getTime(), "yyyy-MM-dd"))) {
                hashMap.get(BrilezoUtilsDateTime.date2String(data.getCreateTime().getTime(), "yyyy-MM-dd")).add(data);
            } else {
                ArrayList<QueueOrderData> list = new ArrayList<>();
                list.add(data);
                hashMap.put(BrilezoUtilsDateTime.date2String(data.getCreateTime().getTime(), "yyyy-MM-dd"), list);
            }
        }
        return hashMap;
    }

    /**
     * Expects a non-empty list of entries from one day, such as one value from
     * findQueueOrderCountByDate. The day is read from the first element, so an empty list throws
     * on get(0), and a list with mixed days is reported under its first entry's date.
     */
    public static LineupStatistical findLineupDataByDate(ArrayList<QueueOrderData> datas) {
        LineupStatistical lineupStatistical = new LineupStatistical();
        int takeNoCount = datas.size();
        int diningCount = 0;
        int wechatCount = 0;
        int pcCount = 0;
        int phoneCount = 0;
        for (QueueOrderData data : datas) {
            // Status 2 counts as dining; the default status 1 does not.
            if (data.getStatus() == 2) {
                diningCount = diningCount + 1;
            }
            // A fromType outside 1 to 3 still counts in the total taken but in no channel.
            switch (data.getFromType()) {
                case 1:
                    pcCount = pcCount + 1;
                    break;
                case 2:
                    phoneCount = phoneCount + 1;
                    break;
                case 3:
                    wechatCount = wechatCount + 1;
                    break;
            }
        }
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        // Float division gives the dining share as a percentage, formatted to at most two decimals
        // in the default locale. Example: 1 dining out of 3 taken gives 33.333..., formatted as
        // 33.33 and stored as 33.33%.
        String rate = numberFormat.format((float) diningCount / (float) takeNoCount * 100);
        lineupStatistical.setDiningCount(diningCount);
        lineupStatistical.setDiningRate(String.format("%s%s", rate, "%"));
        lineupStatistical.setPcCount(pcCount);
        lineupStatistical.setPhoneCount(phoneCount);
        lineupStatistical.setTakeNoCount(takeNoCount);
        lineupStatistical.setTime(BrilezoUtilsDateTime.date2String(datas.get(0).getCreateTime().getTime(), "yyyy-MM-dd"));
        lineupStatistical.setWeachatCount(wechatCount);
        return lineupStatistical;
    }

    /**
     * Keeps only today's entries, matched as text against the current date in yyyy-MM-dd form.
     * Both prefix and status type must match exactly (0 is not a wildcard here), and results come
     * newest first.
     */
    public static ArrayList<QueueOrderData> getQueueOrderDatas(String prefix, int type) {
        ArrayList<QueueOrderData> datas = new ArrayList<>();
        ArrayList<QueueOrderData> list = CateAppManager.getInstance().getRestaurantWorker().changeHashMaP2ArrayList(CateSerializableManager.getInstance().getQueueOrderDataHashMap());
        Collections.sort(list);
        for (QueueOrderData data : list) {
            if (data.getCreateTime().toString().contains(BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"))) {
                if (data.getCodePrefix().equals(prefix) && data.getStatus() == type) {
                    datas.add(data);
                }
            }
        }
        return datas;
    }

    /**
     * Counts every entry in the map with this prefix, whatever its status or day.
     */
    public static int getQueueOrderCountByCodePrefix(String prefix) {
        int count = 0;
        Collection<QueueOrderData> collection = CateSerializableManager.getInstance().getQueueOrderDataHashMap().values();
        for (QueueOrderData data :
                collection) {
            if (data.getCodePrefix().equals(prefix)) {
                count = count + 1;
            }
        }
        return count;
    }

    /**
     * Copies the twelve fields declared in this class from queueOrderData. Inherited fields such
     * as the creation time are left as they are, and the string fields are shared by reference.
     */
    public void syncQueueOrder(QueueOrderData queueOrderData) {
        setSubbranchId(queueOrderData.getSubbranchId());
        setMemberId(queueOrderData.getMemberId());
        setPeopleCount(queueOrderData.getPeopleCount());
        setStatus(queueOrderData.getStatus());
        setFromType(queueOrderData.getFromType());
        setCode(queueOrderData.getCode());
        setIsSendWxMessage(queueOrderData.getIsSendWxMessage());
        setIsSendSmsMessage(queueOrderData.getIsSendSmsMessage());
        setSendErrorType(queueOrderData.getSendErrorType());
        setTableType(queueOrderData.getTableType());
        setPhone(queueOrderData.getPhone());
        setCodePrefix(queueOrderData.getCodePrefix());
    }

    // Newest first.
    @Override
    public int compareTo(QueueOrderData member) {
        // Records with equal creation times compare as equal.
        if (member == this) {
            return 0;
        }
        // Later creation sorts first. A positive difference means the other record is newer, so
        // this one sorts after it.
        long rest = member.getCreateTime().getTime() - this.getCreateTime().getTime();
        if (rest > 0) {
            return 1;
        } else if (rest < 0) {
            return -1;
        }
        return 0;
    }
}
