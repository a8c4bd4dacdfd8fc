/*
 * Extends BrilezoTableData with create and update timestamps, integer isUpload and isDelete flags,
 * and a string id setter that puts a configured head in front of the id before storing it as a
 * long. Both timestamps start at DEFAULT_TIME, and fastjson writes them as yyyy-MM-dd HH:mm:ss;
 * the no-argument setters stamp the current time.
 */
package info.brilezo.extention.model;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.database.BrilezoTableData;

import java.sql.Timestamp;

public class CateTableData extends BrilezoTableData {
	@BrilezoNotReflection
	public static final String DEFAULT_STRING = "";
	/**
	 * Timestamp.valueOf reads this text in the JVM's default time zone, so the instant it marks
	 * depends on the host.
	 */
	@BrilezoNotReflection
	public static final Timestamp DEFAULT_TIME = Timestamp.valueOf("2010-01-01 08:00:00");
	/**
	 * These four strings equal the field names createTime, updateTime, isUpload and isDelete, for
	 * code that refers to those fields by name.
	 */
	@BrilezoNotReflection
	@JSONField(serialize = false)
	public static final String CREATE_TIME = "createTime";
	@BrilezoNotReflection
	@JSONField(serialize = false)
	public static final String UPDATE_TIME = "updateTime";
	@BrilezoNotReflection
	@JSONField(serialize = false)
	public static final String IS_UPLOAD = "isUpload";
	@BrilezoNotReflection
	@JSONField(serialize = false)
	public static final String IS_DELETE = "isDelete";
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Timestamp createTime = CateTableData.DEFAULT_TIME;
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")

	private Timestamp updateTime = CateTableData.DEFAULT_TIME;
	private int isUpload;
	private int isDelete;

	public CateTableData(BrilezoClassReflection classReflection) {
		super(classReflection);
	}

	// The stored id is the configured id head followed by the given id, parsed as a decimal long.
	@JSONField(serialize = false, deserialize = false)
	public void setId(String id) {
		// Long.parseLong throws NumberFormatException when the joined text is not decimal or is
		// out of long range; a head of 10 and an id of 7 store 107.
		super.setId(Long.parseLong(CateSerializableManager.getInstance().getIdHead() + id, 10));
	}

	public int getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public Timestamp getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Timestamp updateTime) {
		this.updateTime = updateTime;
	}

	@JSONField(serialize = false)
	public void setCreateTime() {
		this.createTime = BrilezoUtilsDateTime.getCurrentTimestamp();
	}

	public void setUpdateTime() {
		this.updateTime = BrilezoUtilsDateTime.getCurrentTimestamp();
	}
}
