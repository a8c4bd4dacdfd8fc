package info.brilezo.extention.model.table;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

/**
 * 打印机设置Data
 */
public class PrinterSettingData extends CateTableData {
	/**
	 * All six fields are reflected, since none is marked BrilezoNotReflection.
	 */
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(PrinterSettingData.class);

	// 打印设备ID
	private long deviceId;
	// 打印模板ID
	private long templateId;
	// 打印次数
	private int printTimes = 1;
	// 打印类型名
	private String typeName;
	// 打印设置名
	private String settingName;
	//打印机生产列表
	private String printMakeList;

	/**
	 * 构造函数
	 */
	public PrinterSettingData() {
		// printTimes defaults to 1, so a setting prints once unless changed.
		super(reflection);
	}

	/**
	 * 获取打印设备ID
	 * 
	 * @return 打印设备ID 公开
	 */
	public long getDeviceId() {
		return deviceId;
	}

	/**
	 * 设置打印设备ID
	 * 
	 * @param deviceId
	 *            打印设备ID 公开
	 */
	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * 获取打印模板ID
	 * 
	 * @return 打印模板ID 公开
	 */
	public long getTemplateId() {
		return templateId;
	}

	/**
	 * 设置打印模板ID
	 * 
	 * @param templateId
	 *            打印模板ID 公开
	 */
	public void setTemplateId(long templateId) {
		this.templateId = templateId;
	}

	/**
	 * 打印次数
	 * 
	 * @return 打印次数 公开
	 */
	public int getPrintTimes() {
		return printTimes;
	}

	/**
	 * 设置打印次数
	 * 
	 * @param printTimes
	 *            打印次数 公开
	 */
	public void setPrintTimes(int printTimes) {
		// The value is stored as given; zero or negative values are not rejected here.
		this.printTimes = printTimes;
	}

	/**
	 * 获取打印类型名称
	 * 
	 * @return 打印类型名称 公开
	 */
	public String getTypeName() {
		return typeName;
	}

	/**
	 * 设置打印类型名称
	 * 
	 * @param typeName
	 *            打印类型名称 公开
	 */
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * 打印设置名称
	 * 
	 * @return 打印设置名称 公开
	 */
	public String getSettingName() {
		return settingName;
	}

	/**
	 * 设置打印设置名称
	 * 
	 * @param settingName
	 *            打印设置名称
	 */
	public void setSettingName(String settingName) {
		this.settingName = settingName;
	}
	
	/**
	 * 获取打印机生产列表
	 * 
	 * @return 打印机生产列表 公开
	 */
	public String getPrintMakeList() {
		return printMakeList;
	}
	
	/**
	 * 设置打印机生产列表
	 * 
	 * @param printMakeList
	 *         打印机生产列表 公开
	 */
	public void setPrintMakeList(String printMakeList) {
		// Kept as a single string, so any list structure inside it is up to the callers that read
		// and write it.
		this.printMakeList = printMakeList;
	}
}
