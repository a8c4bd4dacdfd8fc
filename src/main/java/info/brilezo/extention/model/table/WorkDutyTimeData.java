/*
 * Holds a user id, a handover user id, both user names, mianWorkRecordId, and start and end
 * timestamps, all in the field map passed to the shared base. Ids start at the library's
 * BigInteger zero and both times at CateTableData.DEFAULT_TIME, so only the two name fields start
 * as null.
 */
package info.brilezo.extention.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigInteger;

import java.math.BigInteger;
import java.sql.Timestamp;

public class WorkDutyTimeData extends CateTableData
{
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(WorkDutyTimeData.class);
	
	public WorkDutyTimeData()
	{
		super(reflection);
	}

	public void setMianWorkRecordId(BigInteger mianWorkRecordId)
    {
		this.mianWorkRecordId = mianWorkRecordId;
	}
	public BigInteger getMianWorkRecordId()
    {
		return mianWorkRecordId;
	}

	public BigInteger getUserId()
	{
		return userId;
	}
	public void setUserId(BigInteger userId)
	{
		this.userId = userId;
	}
	
	public BigInteger getHandoverUserId()
	{
		return handoverUserId;
	}
	public void setHandoverUserId(BigInteger handoverUserId)
	{
		this.handoverUserId = handoverUserId;
	}
	
	public String getUsername()
	{
		return username;
	}
	public void setUsername(String username)
	{
		this.username = username;
	}
	
	public String getHandoverUsername()
	{
		return handoverUsername;
	}
	public void setHandoverUsername(String handoverUsername)
	{
		this.handoverUsername = handoverUsername;
	}
	
	public Timestamp getStartTime()
	{
		return startTime;
	}
	public void setStartTime(Timestamp startTime)
	{
		this.startTime = startTime;
	}
	
	public Timestamp getEndTime()
	{
		return endTime;
	}
	public void setEndTime(Timestamp endTime)
	{
		this.endTime = endTime;
	}
	
    private BigInteger userId = BrilezoUtilsBigInteger.BIG_INTEGER_ZERO;
	private BigInteger mianWorkRecordId = BrilezoUtilsBigInteger.BIG_INTEGER_ZERO;
	private BigInteger handoverUserId = BrilezoUtilsBigInteger.BIG_INTEGER_ZERO;
    /**
     * These have no initial value, so getUsername and getHandoverUsername return null until set,
     * unlike the zero-valued ids.
     */
    private String username;
    private String handoverUsername;
    
    /**
     * With this format fastjson writes the timestamp as text in the given pattern rather than as a
     * number. Both time fields refer to the same DEFAULT_TIME object until a setter replaces one.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Timestamp startTime = CateTableData.DEFAULT_TIME;
    
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Timestamp endTime = CateTableData.DEFAULT_TIME;
}
