/*
 * Dialog controller for moving selected dishes from the current table to another table.
 * setDataList sets the current-table label, lists every known table except the current or combined
 * ones as targets in flowTable, and shows the given dishes in flowProduct. Clicking a table marks
 * it as the single target, and clicking a dish calls its cell controller's select. onConfirm packs
 * selectedDatas, the current and target tables and the user id into an ActionShiftProduct and
 * writes it as socket action 2141 on the "cate" client. Both cell managers are created in
 * onControl, so setDataList needs that step to have run first.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.controller.flowcell.ProductTurnCellController;
import info.brilezo.extention.controller.flowcell.ProductTurnTableCellController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionShiftProduct;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

public class ProductTurnTableController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/product_turn_table";

	private BrilezoDialog dialog;

	@FXML
	private Label labelTable;

	// 菜品布局

	@FXML
	private FlowPane flowProduct;

	private BrilezoFlowCellManager<OrderDetailData> productFlowManager;

	/**
	 * Exposed through getSelectedDatas; onConfirm sends nothing while it is empty.
	 */
	private ArrayList<OrderDetailData> selectedDatas;

	// 餐桌布局

	@FXML
	private FlowPane flowTable;

	private BrilezoFlowCellManager<SubbranchTableData> tableFlowManager;

	/**
	 * The current target table; its turn-selected flag marks it as chosen, so the flag is cleared
	 * whenever another table or a new load replaces it.
	 */
	private SubbranchTableData selectTableData;

	private ArrayList<OrderDetailData> dataList;

	private ResourceBundle rb;

	/**
	 * Candidate targets: all known tables minus curTableList, rebuilt in initTableData.
	 */
	private ArrayList<SubbranchTableData> tableDataList;

	private ArrayList<SubbranchTableData> curTableList;

	@Override
	protected void onCreate() {

		rb = CateAppManager.getInstance().getResourceBundle();

		selectedDatas = new ArrayList<>();

		dataList = new ArrayList<>();

		curTableList = new ArrayList<>();

		tableDataList = new ArrayList<>();

	}

	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();

		// The selected dishes and the selected target table are cleared on each load.
		selectedDatas.clear();

		// The table object comes from the manager's table list and outlives this load, so its flag
		// must be cleared, or the table would still show as selected.
		if (selectTableData != null) {
			selectTableData.setTurnIsSelected(false);
			selectTableData = null;
		}

	}

	@Override
	protected void onControl() {

		// 餐桌布局

		tableFlowManager = new BrilezoFlowCellManager<SubbranchTableData>(flowTable, "flowcell/product_turn_table_flow_cell", new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {

				ProductTurnTableCellController controller = (ProductTurnTableCellController) ((Node) event.getSource()).getUserData();

				// Only one table carries the flag: the previous one is cleared before the clicked
				// one is set.
				if (selectTableData != null) {

					selectTableData.setTurnIsSelected(false);

				}

				selectTableData = controller.getItem();

				selectTableData.setTurnIsSelected(true);

				// Passing the list again lets the cells pick up the changed flags.
				tableFlowManager.setDatas(tableDataList);

			}

		});

		// 菜品布局

		productFlowManager = new BrilezoFlowCellManager<OrderDetailData>(flowProduct, "flowcell/product_turn_flow_cell", new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {

				ProductTurnCellController controller = (ProductTurnCellController) ((Node) event.getSource()).getUserData();

				controller.select();

			}

		});

	}

	private void initProductData() {

		productFlowManager.setDatas(dataList);

	}

	public ArrayList<OrderDetailData> getSelectedDatas() {
		return selectedDatas;
	}

	public void setDataList(ArrayList<OrderDetailData> dataList, SubbranchTableData data) {

		StringBuilder sb = new StringBuilder();

		curTableList.clear();

		// For combined tables: a table with more than one combined entry supplies the group
		// itself, a table with a non-zero combineId takes its parent's group, and any other table
		// stands alone.
		if (data.getCombineTableDataList().size() > 1) {

			curTableList.addAll(data.getCombineTableDataList());

		} else if (data.getCombineId() != 0L) {

			curTableList.addAll(data.getParentData().getCombineTableDataList());

		} else {

			curTableList.add(data);

		}

		// Names are joined with "_": tables A1 and A2 give "_A1_A2", and dropping the first
		// character yields "A1_A2".
		for (SubbranchTableData table : curTableList) {
			sb.append("_").append(table.getTableName());
		}

		if (sb.length() > 0) {
			sb.deleteCharAt(0);
		}

		sb.trimToSize();

		labelTable.setText(String.format("当前餐桌：%s", sb));

		this.dataList = dataList;

		initTableData(curTableList);

		initProductData();

	}

	private void initTableData(ArrayList<SubbranchTableData> curTableDataList) {

		tableDataList.clear();

		for (SubbranchTableData data : CateSerializableManager.getInstance().getTableDatas()) {

			// contains compares with equals, so the current tables never appear as targets.
			if (!curTableDataList.contains(data)) {
				tableDataList.add(data);
			}

		}

		tableFlowManager.setDatas(tableDataList);

	}

	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	@FXML
	public void onConfirm() {

		if (dialog != null) {

			// A confirm with no dishes selected is ignored without any message.
			if (selectedDatas.size() == 0) {
				return;
			}

			if (selectTableData == null) {
				CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_choose_a_table_please"), 1);
				return;
			}

			// The progress message is shown before the request is written, and the dialog closes
			// right after writing, without this method waiting for a reply.
			CateAppManager.getInstance().showMessageDialog("正在转菜中...");

			ActionShiftProduct actionShiftProduct = new ActionShiftProduct();

			actionShiftProduct.setUserId(CateSerializableManager.getInstance().getUserId());

			actionShiftProduct.setOrderDetailDataArrayList(selectedDatas);

			actionShiftProduct.setCurTable(CateSerializableManager.getInstance().getCurrSubbranchTableData());

			actionShiftProduct.setTargetTable(selectTableData);

			BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2141).setData(actionShiftProduct));

			dialog.close();

		}

	}

	@FXML
	public void onCancel() {

		if (dialog != null) {

			dialog.close();

		}

	}

}
