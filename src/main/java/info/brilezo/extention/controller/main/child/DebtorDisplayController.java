/*
 * Shows customers who owe money and the credit records of the one selected, filtered by radio
 * buttons or by a phone search. onCreate groups the radio buttons, sets the cell factories and
 * gives both lists empty observable items. onStartRepeat and the toggle listener reload the list
 * through initData, while the phone listener fills it from a phone search. curUserData is shared
 * by these paths: a list click sets it, a reload clears it when the user is no longer listed, and
 * the record list is refilled only while it stays set.
 */
package info.brilezo.extention.controller.main.child;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.CreditRecordData;
import info.brilezo.extention.model.table.CreditUserData;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;

import java.util.ArrayList;
import java.util.Collections;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;

/**
 * 欠款人员列表展示界面
 */
public class DebtorDisplayController extends BrilezoController {
	public static String PANE_NAME = "main/child/debtor_display";
	/**
	 * Cached in onCreate and used by every listener below.
	 */
	private CateSerializableManager cateSM;
	@FXML
	private ListView<CreditUserData> lvDebtor;
	@FXML
	private ListView<CreditRecordData> lvRecord;
	// 当前选中的欠款人员
	private CreditUserData curUserData;

	@FXML
	private RadioButton rbAll, rbAwaitDebt, rbNotDebt;
	/**
	 * Built in code so the three FXML radio buttons act as one choice; rbAll starts selected, so
	 * the first load uses type 0.
	 */
	private ToggleGroup group;

	@FXML
	private Label labelRecord;

	@FXML
	private BrilezoFieldInteger lfPhone;

	@Override
	protected void onCreate() {
		super.onCreate();
		group = new ToggleGroup();
		rbAll.setToggleGroup(group);
		rbAwaitDebt.setToggleGroup(group);
		rbNotDebt.setToggleGroup(group);
		rbAll.setSelected(true);

		cateSM = CateSerializableManager.getInstance();
		lvDebtor.setCellFactory(BrilezoListCell.forListView(CreditUserData.class, "listcell/credit_user_cell"));
		lvDebtor.setItems(FXCollections.observableArrayList());

		lvRecord.setCellFactory(BrilezoListCell.forListView(CreditRecordData.class, "listcell/credit_record_cell"));
		lvRecord.setItems(FXCollections.observableArrayList());

		labelRecord.setGraphic(new ImageView(
				BrilezoResourcesManager.getInstance().getDataImage("credit_user_record_icon.png")));
	}

	// 上下页面都可能更改数据 所以页面跳转的时候初始化一下
	@Override
	protected void onStartRepeat() {
		initData();
	}

	private void initData() {
		// All maps to 0, awaiting to 1 and not-in-debt to 2; with nothing selected the type stays
		// 0.
		int type = 0;
		if (rbAll.isSelected()) {
			type = 0;
		} else if (rbAwaitDebt.isSelected()) {
			type = 1;
		} else if (rbNotDebt.isSelected()) {
			type = 2;
		}
		lvDebtor.getItems().clear();
		ArrayList<CreditUserData> userDatas = CreditUserData.getDataByAwaitPay(type);
		// Sorted by CreditUserData's own ordering before display.
		Collections.sort(userDatas);
		lvDebtor.getItems().addAll(userDatas);
		// contains uses CreditUserData equality, so a selected user dropped by the new filter is
		// cleared and its records are not reloaded.
		if (curUserData != null) {
			// 当前选中的欠款人员仍在列表中才渲染其欠款记录
			if (userDatas.contains(curUserData)) {
			} else {
				curUserData = null;
			}
		}
		if (curUserData != null) {
			lvRecord.getItems().clear();
			// Records are kept per user id; a user with no records gives null. Sorting works on
			// the map's own list.
			ArrayList<CreditRecordData> dataList = cateSM.getCreditRecordDataHashMap().get(curUserData.getId());
			if (dataList != null) {
				Collections.sort(dataList);
				lvRecord.getItems().addAll(dataList);
			}
		}
	}

	@Override
	protected void onControl() {
		super.onControl();
		lvDebtor.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<CreditUserData>() {
			@Override
			public void changed(ObservableValue<? extends CreditUserData> observable, CreditUserData oldValue,
					CreditUserData newValue) {
				// A null value, as when the list items are cleared, is ignored, so curUserData
				// keeps the last real choice.
				if (newValue != null) {
					curUserData = newValue;
					ArrayList<CreditRecordData> dataList = cateSM.getCreditRecordDataHashMap().get(newValue.getId());
					lvRecord.getItems().clear();
					if (dataList != null) {
						Collections.sort(dataList);
						lvRecord.getItems().addAll(dataList);
					}
				}
			}
		});
		// 获取按钮组点击的是哪个按钮
		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// A null toggle during a change of selection is skipped so the list reloads only
				// once.
				if (newValue != null) {
					initData();
				}
			}
		});
		// 搜索框文本改变
		lfPhone.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Null or empty text goes to initData, which brings back the radio-button filter.
				if (newValue != null && !newValue.isEmpty()) {
					// Over 11 characters the old text is put back, e.g. a 12th digit returns the
					// field to its 11 digits, and the search below uses that restored text.
					if (newValue.length() > 11) {
						lfPhone.setText(oldValue);
					}
					// An emptied search box is handled below by reloading the filtered list.
					lvDebtor.getItems().clear();
					// The phone search ignores the radio-button filter.
					ArrayList<CreditUserData> userDatas = cateSM
							.findCreditUserDataByPhone(lfPhone.getText().trim());
					Collections.sort(userDatas);
					lvDebtor.getItems().addAll(userDatas);
					if (curUserData != null) {
						if (userDatas.contains(curUserData)) {
						} else {
							curUserData = null;
						}
					}
					if (curUserData != null) {
						lvRecord.getItems().clear();
						ArrayList<CreditRecordData> dataList = cateSM.getCreditRecordDataHashMap()
								.get(curUserData.getId());
						if (dataList != null) {
							Collections.sort(dataList);
							lvRecord.getItems().addAll(dataList);
						}
					}
				} else {
					initData();
				}
			}
		});
	}

	@FXML
	public void takeoutBack() {
		// Returns to the main pane.
		CateAppManager.getInstance().go2MainPane();
	}
}
