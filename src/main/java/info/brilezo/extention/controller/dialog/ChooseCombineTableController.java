/*
 * Lets the user pick several current orders to combine into one table. Each time the dialog opens,
 * it builds one toggle button per cached current order and stores that order as the button's user
 * data. The buttons share no toggle group, so any number can be selected. Confirming collects the
 * orders of the selected buttons and hands that list to the registered listener.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.FlowPane;

/** 
 * 下单选择并台  ChooseCombineTableController.java 
 *  
 */
public class ChooseCombineTableController extends BrilezoDialogController{

	public static String PANE_NAME = "dialog/choose_combine_table";
	//存放toggleButton组件

	@FXML 
	private FlowPane flowpaneTable;
	
	@FXML 
	private Button buttonConfirm;
	
	//brilezoDialog
	private BrilezoDialog BrilezoDialog = null;
	//选择合并桌台的监听
	private ChooseCombineTableListner chooseCombineTableListner ;
	//当前所有台位
	private ArrayList<OrderInfoData> curOrderInforList ;
	//选择要合并的台位
	private ArrayList<OrderInfoData> selectedOrderInforList ;
	
	@Override
	protected void onCreate() {
		// Both lists are created once and reused on every opening.
		curOrderInforList = new ArrayList<OrderInfoData>();
		selectedOrderInforList = new ArrayList<OrderInfoData>();
	}
	
	private void initData() {
		// Clearing before the refill stops buttons and orders from piling up across openings.
		flowpaneTable.getChildren().clear();

		// 加载桌子数据
		curOrderInforList.clear();
		//从缓存取当前订单
		curOrderInforList.addAll(CateSerializableManager.getInstance().getCurOrderInfoDatas());
		
		for(OrderInfoData data: curOrderInforList){
			ToggleButton tgb = new ToggleButton();
			tgb.setText(data.getTableName());
			tgb.setUserData(data);
			flowpaneTable.getChildren().add(tgb);
		}
	}
	
	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		//初始化数据
		initData();
	}

	@Override
	protected void onControl() {
		
	}
	
	/** 
	 * 	获取当前Dialog
	 * @return BrilezoDialog
	 */
	public BrilezoDialog getBrilezoDialog() {
		return BrilezoDialog;
	}

	/**
	 * 设置当前Dialog
	 * @param BrilezoDialog
	 */
	public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
		this.BrilezoDialog = BrilezoDialog;
	}
	
	/** 确认修改 */
	@FXML
	public void onConfirm() {
		selectedOrderInforList.clear();
		//获取选中按钮对应的订单
		for(Node node :flowpaneTable.getChildren()){
			// The cast holds because initData adds only ToggleButtons to this pane.
			ToggleButton tg = (ToggleButton)node;
			if(tg.isSelected()){
				selectedOrderInforList.add((OrderInfoData)tg.getUserData());
			}
		}
		if (BrilezoDialog != null) {
			// The listener gets selectedOrderInforList itself, which is cleared at the next
			// confirm; with no buttons selected the list is empty. The listener must be set before
			// confirm, since it is called without a null check.
			chooseCombineTableListner.onChooseListener(selectedOrderInforList);
			BrilezoDialog.close();
		}
	}

	@FXML
	public void onCancel() {
		if (BrilezoDialog != null) {
			BrilezoDialog.close();
		}
	}
	
	public void setChooseCombineTableListner(ChooseCombineTableListner chooseCombineTableListner) {
		this.chooseCombineTableListner = chooseCombineTableListner;
	}
	
	public  interface ChooseCombineTableListner {
		
		public abstract void onChooseListener(ArrayList<OrderInfoData> orderInfoList);
		
	}
	
	public interface TableSelectListener{
		public abstract void onListening(SubbranchTableData tableData);
	}

}
