package info.brilezo.extention.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

/**
 * 打印机Model
 */
public class PrinterDeviceData extends CateTableData {

	/**
	 * Connection status codes, kept out of reflection because they are constants rather than
	 * columns.
	 */
	@BrilezoNotReflection
	public static final int PRINTER_STATUS_NORMAL = 0;
	@BrilezoNotReflection
	public static final int PRINTER_STATUS_OFF_LINE = 1;
	@BrilezoNotReflection
	public static final int PRINTER_STATUS_EMPTY_PAPER = 2;
	
	/**
	 * Values for inType; PRINTER_ITYPE_IP matches the field's default of 1.
	 */
	@BrilezoNotReflection
	public static final int PRINTER_ITYPE_IP = 1;
	@BrilezoNotReflection
	public static final int PRINTER_ITYPE_USB = 2;
	/**
	 * Built from the fields not marked BrilezoNotReflection: cutType, printType, pageType, inType,
	 * name, ip and position.
	 */
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(PrinterDeviceData.class);

	// 切纸类型
	private int cutType = 1;
	// 打印类型
	private int printType = 1;
	// 纸张大小
	private int pageType = 1;
	// 打印机接口类型：1ip 2:USB
	private int inType = 1;

	// 打印机名
	private String name;
	// IP地址
	private String ip;
	// 打印位置名
	private String position;

	// 状态
	@BrilezoNotReflection
	@JSONField(serialize = false, deserialize = false)
	private int status = 1;
	//已打印
	@BrilezoNotReflection
	private int printed;
	
	//正在打印
	@BrilezoNotReflection
	private int printing;
	
	/**
	 * 构造函数
	 */
	public PrinterDeviceData() {
		// The status field starts at 1, which equals PRINTER_STATUS_OFF_LINE, so a new device
		// counts as offline until a status is set.
		super(reflection);
	}

	/**
	 * 获取切纸类型
	 * 
	 * @return 切纸类型 公开
	 */
	public int getCutType() {
		return cutType;
	}

	/**
	 * 设置切纸类型
	 * 
	 * @param cutType
	 *            切纸类型 公开
	 */
	public void setCutType(int cutType) {
		this.cutType = cutType;
	}

	/**
	 * 获取打印类型
	 * 
	 * @return 打印类型 公开
	 */
	public int getPrintType() {
		return printType;
	}

	/**
	 * 设置打印类型
	 * 
	 * @param printType
	 *            打印类型 公开
	 */
	public void setPrintType(int printType) {
		this.printType = printType;
	}

	/**
	 * 获取纸张大小
	 * 
	 * @return 纸张大小 公开
	 */
	public int getPageType() {
		return pageType;
	}

	/**
	 * 设置纸张大小
	 * 
	 * @param pageType
	 *            纸张大小 公开
	 */
	public void setPageType(int pageType) {
		this.pageType = pageType;
	}
	
	/**
	 * 打印机接口类型 ip ，USB
	 * 
	 * @return 打印机接口类型 ip ，USB 公开
	 */
	public int getInType() {
		return inType;
	}

	/**
	 * 打印机接口类型 ip ，USB
	 * 
	 * @param inType
	 *            打印机接口类型 ip ，USB 公开
	 */
	public void setInType(int inType) {
		this.inType = inType;
	}
	

	/**
	 * 获取打印机名
	 * 
	 * @return 打印机名 公开
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置打印机名
	 * 
	 * @param name
	 *            打印机名 公开
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取IP地址
	 * 
	 * @return IP地址 公开
	 */
	public String getIp() {
		return ip;
	}

	/**
	 * 设置IP地址
	 * 
	 * @param ip
	 *            IP地址 公开
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * 获取打印位置名
	 * 
	 * @return 打印位置名 公开
	 */
	public String getPosition() {
		return position;
	}

	/**
	 * 设置打印位置名
	 * 
	 * @param position
	 *            打印位置名 公开
	 */
	public void setPosition(String position) {
		this.position = position;
	}

	/**
	 * 获取打印机连接状态 公开
	 * 
	 * @return 正常：0，断开：1
	 */
	public int getStatus() {
		// The annotations on the field exclude status from JSON in both directions, so a
		// deserialised device keeps the default value 1.
		return status;
	}

	/**
	 * 设置打印机状态
	 * 
	 * @param status
	 *            打印机连接状态
	 */
	public void setStatus(int status) {
		// Expected values are the PRINTER_STATUS constants, though any int is accepted.
		this.status = status;
	}

 
	
	/**
	 * 获取打印次数
	 * 
	 * @return  打印次数
	 */
	@JSONField(serialize = false)
	public int getPrinted() {
		return printed;
	}

	/**
	 * 设置 打印次数
	 * 
	 * @param printed
	 *            打印次数
	 */@JSONField(serialize = false)
	public void setPrinted(int printed) {
		// A runtime counter that is neither reflected nor serialised, so it resets to 0 whenever
		// the object is recreated.
		this.printed = printed;
	}  

	/**
	 * 获取正在打印
	 * 
	 * @return 1正在打印
	 */
	 
	@JSONField(serialize = false)
	public int getPrinting() {
		return printing;
	}

	/**
	 * 设置 正在打印
	 * 
	 * @param printing
	 *            正在打印
	 */
	@JSONField(serialize = false)
	public void setPrinting(int printing) {
		this.printing = printing;
	}
	
}
