package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.model.data.LineupTableType;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 排队：餐桌类型列表样式类
 */
public class LineupTableTypeCellController implements BrilezoListCellController<LineupTableType> {
	
	/**
	 * 界面资源：餐桌类型列表样式
	 */
	public static final String PANE_NAME = "listcell/lineup_table_type_list_cell";

	/**
	 * 标签：餐桌类型
	 */
	@FXML
	private Label labelTableType;
	
	/**
	 * 标签：已取号数
	 */
	@FXML
	private Label labelTableTypeTakeNo;
	
	/**
	 * 标签：当前号
	 */
	@FXML
	private Label labelTableTypeCurrentTakeNo;
	
	/**
	 * 文本：已取号数
	 */
	private String labelTableTypeTakeNoText;
	
	/**
	 * 文本：当前号
	 */
	private String labelTableTypeCurrentTakeNoText;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javafx.fxml.Initializable#initialize(java.net.URL, java.util.ResourceBundle)
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * info.brilezo.javafx.cell.BrilezoListCellController#initView(int, java.lang.Object,
	 * boolean)
	 */
	@Override
	public void initView(int index, LineupTableType item, boolean empty) {
		// The pattern is read from the label only on the first call, before the label holds
		// formatted text, so a reused cell keeps the placeholder to fill.
		if (labelTableTypeTakeNoText == null) {
			labelTableTypeTakeNoText = labelTableTypeTakeNo.getText();
		}
		if (labelTableTypeCurrentTakeNoText == null) {
			labelTableTypeCurrentTakeNoText = labelTableTypeCurrentTakeNo.getText();
		}
		
		labelTableType.setText(item.getTableName());
		labelTableTypeTakeNo.setText(String.format(labelTableTypeTakeNoText, item.getCount()));
		// An empty current number shows "--"; a null one is passed through as it is.
		labelTableTypeCurrentTakeNo.setText(String.format(labelTableTypeCurrentTakeNoText, "".equals(item.getCurrentNo()) ? "--" : item.getCurrentNo()));
	}

}
