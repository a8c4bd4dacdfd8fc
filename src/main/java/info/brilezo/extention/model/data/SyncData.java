/*
 * Pairs a sync record id with the list of rows to sync. The type parameter keeps the list typed to
 * one CateTableData subtype. The list is null until set.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.CateTableData;

import java.util.List;

/**
 * 表同步类
 */
public class SyncData<E extends CateTableData> {
	/** 同步记录id */
	private int recordId;
	/** 同步数据表清单 */
	private List<E> syncList;

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public List<E> getSyncList() {
		return syncList;
	}

	public void setSyncList(List<E> syncList) {
		this.syncList = syncList;
	}
}
