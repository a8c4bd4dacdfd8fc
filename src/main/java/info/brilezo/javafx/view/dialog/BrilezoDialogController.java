package info.brilezo.javafx.view.dialog;

import info.brilezo.javafx.core.BrilezoController;

/**
 * 自定义对话框 控制器
 * 
 * 这里的方法不是具体绑定在控件上的方法
 */
public abstract class BrilezoDialogController extends BrilezoController {
	/**
	 * 获取对话框
	 */
	public abstract BrilezoDialog getBrilezoDialog();

	/**
	 * 传入对话框
	 */
	public abstract void setBrilezoDialog(BrilezoDialog brilezoDialog);
}
