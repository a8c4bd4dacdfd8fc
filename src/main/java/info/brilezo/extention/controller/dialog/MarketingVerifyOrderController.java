/*
 * Lets staff pick print yes/no, whether a table is needed, a floor and a table, and reports the
 * choices through OnVerifyListener. onCreate sets up the radio groups and collects the five floor
 * buttons. onStart fills those buttons with one page of floors, sorted by their sort value. The
 * listeners added in onControl rebuild the table buttons whenever a floor is picked and track
 * which table is chosen. onConfirm passes the result on and closes the dialog.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.SubbranchFloorData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.geometry.Orientation;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

public class MarketingVerifyOrderController extends BrilezoDialogController{

	public static String PANE_NAME = "dialog/marketing_verify_order";
	
	private BrilezoDialog dialog;
	
	@FXML
    private ToggleButton tbTable1;
    @FXML
    private ToggleButton tbTable2;
    @FXML
    private ToggleButton tbTable3;
    @FXML
    private ToggleButton tbTable4;
    @FXML
    private ToggleButton tbTable5;
    /**
     * Groups the five floor buttons so that at most one floor is selected.
     */
    private ToggleGroup group;

    @FXML
    private ScrollPane scrollContent;
    @FXML
    private FlowPane flowContent;

    /**
     * The five fixed floor buttons, reused for every page of floors.
     */
    private ArrayList<ToggleButton> tbTables;
    private ArrayList<SubbranchFloorData> floorDatas;
    /**
     * Index in floorDatas of the next floor to place. After initTableCatygory it points just past
     * the last floor shown, so it marks the end of the current page.
     */
    private int position = 0;
    /**
     * Index in floorDatas of the chosen floor, matching a floor button's userData.
     */
    private int select = 0;
    /**
     * Id of the floor whose tables are shown. It stays 0 until a floor is picked, and onConfirm
     * treats 0 as no floor chosen.
     */
    private long selectId;

    /**
     * These two lists run in parallel: the same index in each refers to the same table, which is
     * how the tableGroup listener maps a clicked button back to its data.
     */
    private ArrayList<SubbranchTableData> currTableDataList;
    private ArrayList<ToggleButton> currTableTGBList;

    private final ToggleGroup tableGroup = new ToggleGroup();
    
    @FXML
    private Button buttonLeft, buttonRight;
    
    @FXML
    private RadioButton rbPrintNo, rbPrintYes, rbChooceYes, rbChooceNo;
    private ToggleGroup printGroup, chooceTableGroup;
    
    private OnVerifyListener onVerifyListener;
    
    private SubbranchTableData selectedTableData;
	
    @Override
    protected void onCreate() {

        printGroup = new ToggleGroup();
        chooceTableGroup = new ToggleGroup();

        rbPrintNo.setToggleGroup(printGroup);
        rbPrintYes.setToggleGroup(printGroup);
        // Both choices default to yes, so a table must be chosen unless the user switches to no.
        rbPrintYes.setSelected(true);

        rbChooceYes.setToggleGroup(chooceTableGroup);
        rbChooceNo.setToggleGroup(chooceTableGroup);
        rbChooceYes.setSelected(true);

        group = new ToggleGroup();
        tbTables = new ArrayList<>();
        tbTables.add(tbTable1);
        tbTables.add(tbTable2);
        tbTables.add(tbTable3);
        tbTables.add(tbTable4);
        tbTables.add(tbTable5);

        scrollContent.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        flowContent.setOrientation(Orientation.HORIZONTAL);

        currTableTGBList = new ArrayList<>();
        currTableDataList = new ArrayList<>();
        floorDatas = new ArrayList<>();
    }
    
    private void initTableCatygory() {
        /**
         * 排序
         */
        Comparator<SubbranchFloorData> comparator = new Comparator<SubbranchFloorData>() {
            @Override
            public int compare(SubbranchFloorData o1, SubbranchFloorData o2) {
                return o1.getSort() - o2.getSort();
            }
        };
        /**
         * 取出数据
         */
        floorDatas.clear();
        for (SubbranchFloorData subbranchFloorData : CateSerializableManager.getInstance().getSubbranchFloorDataMap().values()) {
            // All floors except the one whose id equals the recheckout floor id are offered.
            if (subbranchFloorData.getId() != CateSerializableManager.getInstance().getRecheckoutFloorId())
                floorDatas.add(subbranchFloorData);
        }
        Collections.sort(floorDatas, comparator);
        // Each button is hidden first, then shown with the floor at position if one remains. For
        // example, with 7 floors and position 0, floors 0 to 4 fill the buttons and position ends
        // at 5. The next call shows floors 5 and 6 on the first two buttons, hides the rest, and
        // leaves position at 7.
        for (ToggleButton tb : tbTables) {
            tb.setVisible(false);
            if (position < floorDatas.size()) {
                tb.setVisible(true);
                // A name longer than five characters gets a line break after its fifth character,
                // for example "ABCDEFG" becomes "ABCDE" and "FG" on two lines.
                if (floorDatas.get(position).getFloorName().length() > 5) {
                    tb.setText(new StringBuffer(floorDatas.get(position).getFloorName()).insert(5, "\n")
                            .toString());
                } else {
                    tb.setText(floorDatas.get(position).getFloorName());
                }
                tb.setToggleGroup(group);
                // userData is the floor's absolute index in floorDatas, not its slot on the page.
                // The listener parses it back into select.
                tb.setUserData(position);
                if (position != select) {
                    tb.setSelected(false);
                } else {
                    tb.setSelected(true);
                }
                position++;
            }
        }
    }

    @Override
    protected void onControl() {
        group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue,
                                Toggle newValue) {
                // A newly selected floor button updates select and selectId, then rebuilds that
                // floor's table buttons.
                if (newValue != null) {
                    select = Integer.parseInt(newValue.getUserData().toString());
                    for (ToggleButton tgb : tbTables) {
                        if (newValue == tgb) {
                            selectId = floorDatas
                                    .get(Integer.parseInt(newValue.getUserData().toString())).getId();
                            initData();
                        }
                    }
                } else {
                    // newValue is null when the selected button is clicked off. The current floor
                    // is reselected so the user can't empty the group. During paging,
                    // initTableCatygory sets the new userData before deselecting a button, so a
                    // button deselected there carries another index and is not reselected.
                    if (select == Integer.parseInt(oldValue.getUserData().toString())) {
                        oldValue.setSelected(true);
                    }
                }
            }
        });

        tableGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue,
                                Toggle newValue) {
                if (newValue != null) {
                	// The clicked button's position in currTableTGBList gives the index of its
                	// table in currTableDataList.
                	for(ToggleButton tgb : currTableTGBList) {
                		if(newValue == tgb) selectedTableData = currTableDataList.get(currTableTGBList.indexOf(tgb));
                	}
                }
            }
        });


    }
    
    private void initData() {

        /**
         * 排序
         */
        Comparator<SubbranchTableData> comparator = new Comparator<SubbranchTableData>() {
            @Override
            public int compare(SubbranchTableData o1, SubbranchTableData o2) {
                return o1.getSort() - o2.getSort();
            }
        };

        currTableTGBList.clear();
        currTableDataList.clear();
        // The chosen table is cleared, so a table from the previous floor can never reach
        // onConfirm.
        selectedTableData = null;
        flowContent.getChildren().clear();

        /**
         * 取出数据
         */
        for (SubbranchTableData data : CateSerializableManager.getInstance().getSubbranchTableMap()
                .values()) {
            if (data.getFloorId() == selectId) {
                currTableDataList.add(data);
            }
        }
        Collections.sort(currTableDataList, comparator);
        for (SubbranchTableData table : currTableDataList) {
            if (table.getFloorId() == selectId) {
            	ToggleButton tgb = new ToggleButton();
                tgb.getStyleClass().add("toggle-button-table");
                tgb.setText(table.getTableName());
                
                /**
                 * 添加到集合
                 */
                tgb.setToggleGroup(tableGroup);
                currTableTGBList.add(tgb);
                flowContent.getChildren().add(tgb);
            }
        }
    }
    
    protected void onStart() {
    	initTableCatygory();
    	setButton();
    }
	
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
		
	}
	
	@FXML
    public void onConfirm() {
		if(onVerifyListener != null) {
			if(rbChooceYes.isSelected()) {
				// A floor id and a table are required only when "choose table" is yes. Otherwise
				// selectId and selectedTableData go to the listener as they are, possibly 0 and
				// null.
				if(selectId == 0 || selectedTableData == null) {
					CateDialogHelper.getInstance().showToastDialog("请选择餐桌", 1);
					return;
				}
			}
			onVerifyListener.setComfirmVerify(rbPrintYes.isSelected(), rbChooceYes.isSelected(), selectId, selectedTableData);
			dialog.close();
		}
    }
	
	@FXML
    public void onCancel() {
		if(dialog != null) {
			dialog.close();
		}
    }
	
	@FXML
    public void onLeft() {
        // position marks the end of the current page, so it is moved back to the start of the
        // previous page. With 12 floors: from 12, it goes to 7 and then to 7 − 12 % 5 = 5. From
        // 10, it goes to 5, which is divisible by 5, and then to 0. From 5, it goes to 0 and stays
        // 0.
        position -= tbTables.size();
        if (position % tbTables.size() == 0 && position != 0) {
            position -= tbTables.size();
        } else {
            if (position - tbTables.size() > 0) {
                position -= floorDatas.size() % tbTables.size();
            } else {
                position = 0;
            }
        }
        initTableCatygory();
        setButton();
    }

    @FXML
    public void onRight() {
        // Moves forward only while floors remain past the current page. On the last page nothing
        // changes.
        if (position < floorDatas.size()) {
            initTableCatygory();
            setButton();
        }
    }

    private void setButton() {
        // The class goes on the left arrow whenever the first page is not shown, since position
        // exceeds 5 only past it. The right arrow keeps the class while position is below the
        // floor count, that is, while more floors follow.
        if (position < tbTables.size() + 1) {
            buttonLeft.getStyleClass().removeAll("button-arrows-exceed");
        } else {
            buttonLeft.getStyleClass().add("button-arrows-exceed");
        }
        if (position >= floorDatas.size()) {
            buttonRight.getStyleClass().removeAll("button-arrows-exceed");
        } else {
            buttonRight.getStyleClass().add("button-arrows-exceed");
        }
    }
    
    public void setOnVerifyListener(OnVerifyListener onVerifyListener) {
		this.onVerifyListener = onVerifyListener;
	}

	public interface OnVerifyListener {
		void setComfirmVerify(boolean isPrint, boolean isNeedTable, long tableFoolId, SubbranchTableData selectedTable);
	}

}
