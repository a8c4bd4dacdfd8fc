package info.brilezo.extention.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;

import javafx.scene.image.ImageView;

/**
 * 打印机缓存实体
 */

public class PrinterCacheData extends CateTableData {
	/**
	 * Index and icon are UI-only state marked BrilezoNotReflection; the remaining fields are stored.
	 */
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(PrinterCacheData.class);

	// 行为名称  record:数据缓存  print:打印
	private String actionName;
	// 类型名称 printer:打印机
	private String typeName;
	// 缓存Key 
	private String cacheKey;
	// print 时用来存储IP或USBName
	private String ip;
	// 内容
	private String content;
	// 业务Key
	private String tableName = "";
	// 打印机名称
	private String printerName;
	// 是否已打印
	private int printed = 0;
	// 是否只打印1次
	private int onlyOnce = 0;
	// 序号
	@BrilezoNotReflection
	private int index;
	// 状态图标
	@BrilezoNotReflection
	private ImageView icon = new ImageView();
	/**
	 * 构造函数
	 */
	public PrinterCacheData() {
		// The reflection has to be passed before the icon is sized; the icon is created when the
		// field initialises and sized to 30 by 30 for a status column.
		super(reflection);
		// Creating an ImageView per instance means each record carries its own node, and one
		// JavaFX node can appear only once in a scene graph.
		icon.setFitHeight(30);
		icon.setFitWidth(30);  
	}
	
	/**
	 * 获取动作名称
	 * 
	 * @return 动作名称 公开
	 */
	public String getActionName() {
		return actionName;
	}

	/**
	 * 设置动作名称
	 * 
	 * @param actionName
	 *            动作名称 公开
	 */
	public void setActionName(String actionName) {
		this.actionName = actionName;
	}
	
	/**
	 * 获取类型名称
	 * 
	 * @return 类型名称 公开
	 */
	public String getTypeName() {
		return typeName;
	}

	/**
	 * 设置类型名称
	 * 
	 * @param typeName
	 *            类型名称 公开
	 */
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	
	/**
	 * 获取缓存Key
	 * 
	 * @return 缓存Key 公开
	 */
	public String getCacheKey() {
		return cacheKey;
	}

	/**
	 * 设置缓存Key
	 * 
	 * @param cacheKey
	 *            缓存Key 公开
	 */
	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}
	
	/**
	 * 获取IP
	 * 
	 * @return ip 公开
	 */
	public String getIp() {
		return ip;
	}

	/**
	 * 设置IP
	 * 
	 * @param ip
	 *            IP 公开
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}
	
	/**
	 * 获取缓存内容
	 * 
	 * @return 缓存内容 公开
	 */
	public String getContent() {
		return content;
	}

	/**
	 * 设置缓存内容
	 * 
	 * @param content
	 *            缓存内容 公开
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * 获取业务Key
	 * 
	 * @return 业务Key 公开
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * 设置业务Key
	 * 
	 * @param tableName
	 *            业务Key 公开
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	/**
	 * 打印机名称
	 * 
	 * @return String 公开
	 */
	public String getPrinterName() {
		return printerName;
	}
	
	/**
	 * 设置打印机名称
	 * 
	 * @param printerName
	 * 			打印机名称
	 */
	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}
	
	/**
	 * 获取是否已打印
	 * 
	 * @return 是否已打印 公开
	 */
	public int getPrinted() {
		return printed;
	}

	/**
	 * 设置是否已打印
	 * 
	 * @param printed
	 *            是否已打印 公开
	 */
	public void setPrinted(int printed) {
		this.printed = printed;
	}
	
	/**
	 * 获取是否只打印1次
	 * 
	 * @return 是否只打印1次 公开
	 */
	public int getOnlyOnce() {
		return onlyOnce;
	}

	/**
	 * 设置是否只打印1次
	 * 
	 * @param onlyOnce
	 *            是否只打印1次 公开
	 */
	public void setOnlyOnce(int onlyOnce) {
		this.onlyOnce = onlyOnce;
	}
	
	/**
	 * 获取序号
	 * 
	 * @return 序号 公开
	 */
    @JSONField(serialize = false)
	public int getIndex() {
		return index;
	}

	/**
	 * 设置序号
	 * 
	 * @param index
	 *            序号 公开
	 */
	@JSONField(serialize = false)
	public void setIndex(int index) {
		this.index = index;
	}
	
	/**
	 * 获取状态
	 * 
	 * @return 状态 公开
	 */
	@JSONField(serialize = false)
	public String getStatus() {
		// Only 0 counts as unprinted; any other value shows the printed label. The labels come
		// from the application resource bundle, which must hold both keys.
		if (printed == 0) {
			return CateAppManager.getInstance().getResourceBundle().getString("printer_cache_unprinted");
		} else {
			return CateAppManager.getInstance().getResourceBundle().getString("printer_cache_printed");
		}
	}

	/**
	 * 获取状态图标
	 * 
	 * @return 状态图标 公开
	 */
	@JSONField(serialize = false)
	public ImageView getIcon() {
		return icon;
	}

	/**
	 *	设置状态图标
	 * 
	 * @param icon
	 *            状态图标 公开
	 */
	@JSONField(serialize = false)
	public void setIcon(ImageView icon) {
		this.icon = icon;
	}
	
	/**
	 * 获取创建时间
	 * 
	 * @return 创建时间 公开
	 */
	@JSONField(serialize = false)
	public String getTime() {
		// Formats with the given pattern, for example "2024-01-05 09:30:00" style output; a null
		// create time throws.
		return BrilezoUtilsDateTime.date2String(getCreateTime().getTime(), "yyyy-MM-dd HH:mm:ss");
	}
}
