/*
 * A settings dialog for choosing the serial port of one of three scale kinds and testing it live.
 * When the dialog opens, it lists the available ports and restores the saved choice from the user
 * config. When the dialog starts, or when the port drop-down closes, any open scale is closed and
 * a new one is opened on the chosen port. A reading from that scale marks the port as correct.
 * Confirming writes the port under one of three config keys and blanks the other two, so the next
 * opening restores a single choice.
 */
package info.brilezo.extention.controller.dialog;

import com.weifrom.display.BrilezoCustomerDisplay;
import com.weifrom.display.BrilezoScaleAclas;
import com.weifrom.display.BrilezoScaleCallBack;
import com.weifrom.display.BrilezoScaleShunzhan;
import com.weifrom.display.BrilezoScaleShunzhanJW;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.math.BigDecimal;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;

public class ElectronicScaleSettingController extends BrilezoDialogController {
	
	public static String PANE_NAME = "dialog/electronic_scale_setting";
	
	private BrilezoDialog dialog;
	
	@FXML
	private ComboBox<String> cbboxList;
	
	@FXML
	private Label labelElectronicScale;
	
	@FXML
	private Label labelValue;
	
	//顺展电子秤对象
	private BrilezoScaleShunzhan scale;
	
	//当前选中的COM口
	private String curCOM = "";
	
	/**
	 * Called back after the choice is saved, before the dialog closes.
	 */
	private SettingConfirmListenner listenner;
	
	//爱科实电子秤对象
	private BrilezoScaleAclas scaleP;
	
	//顺展w磅对象
	private BrilezoScaleShunzhanJW jw;

	@FXML
	private RadioButton  rbElectronicScale;
	
	@FXML
	private RadioButton  rbElectronicScaleP;
	
	@FXML
	private RadioButton  rbPlatformScale;
	
	/**
	 * Groups the three radio buttons so that only one scale kind is selected at a time.
	 */
	private ToggleGroup group;

	
	@Override
	protected void onCreate() {
		group = new ToggleGroup();
		rbElectronicScale.setToggleGroup(group);
		rbElectronicScaleP.setToggleGroup(group);
		rbPlatformScale.setToggleGroup(group);
	}

	
	@Override
	protected void onStartRepeat() {
		// Cleared so a port from a previous opening is not reused; the selection listener from
		// onControl sets it again when an item is selected.
		curCOM = "";
		cbboxList.getItems().clear();
		List<String> comNames = BrilezoCustomerDisplay.getComNames();
		for(String data: comNames) {
			cbboxList.getItems().add(data);
		}
		if(comNames.size() > 0) {
			String com = "";
			// The config keys are checked in a fixed order, and the first non-empty one decides
			// the radio button. For example, with electronic_scale_p_com_name = "COM3" and ports
			// [COM1, COM3], rbElectronicScaleP and COM3 are selected.
			com = CateXmlConfig.getUserConfig().getString("electronic_scale_com_name", "");
			//顺展电子秤
			if(!com.isEmpty()) {
				rbElectronicScale.setSelected(true);
			}else {
				//爱科实电子秤
				com = CateXmlConfig.getUserConfig().getString("electronic_scale_p_com_name", "");
				if(!com.isEmpty()) {
					rbElectronicScaleP.setSelected(true);
				}else {
					//顺展w磅
					com = CateXmlConfig.getUserConfig().getString("platform_scale_com_name", "");
					if(!com.isEmpty()) {
						rbPlatformScale.setSelected(true);
					}
				}
			}
			
			// If the saved port is no longer present, or nothing was saved, the default is
			// rbElectronicScale with the first port. For example, with "COM3" saved but only
			// [COM1] available, COM1 is selected.
			if(!com.isEmpty() && comNames.contains(com)) {
				cbboxList.getSelectionModel().select(com);
			}else {
				rbElectronicScale.setSelected(true);
				cbboxList.getSelectionModel().select(0);
			}
		}
	}

	protected void onStart() {
		checkCom();
	}
	
	/**
	 * Closes every open scale, whatever kind is selected, so that the new one can open the port.
	 * The connection itself is queued with Platform.runLater, so the toast appears before the
	 * connection attempt runs. If no radio button is selected, only the toast is shown.
	 */
	private void checkCom() {
		
		if(rbElectronicScale.isSelected()) {
			//顺展电子秤
			if(scale != null) {
				scale.close();
			}
			if(scaleP != null) {
				scaleP.close();
			}
			if(jw != null) {
				jw.close();
			}
			//在FX线程上连接电子秤
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					electronicScale();
				}
			});
		}else if(rbElectronicScaleP.isSelected()) {
			//爱科实电子秤
			if(scale != null) {
				scale.close();
			}
			if(scaleP != null) {
				scaleP.close();
			}
			if(jw != null) {
				jw.close();
			}
			//在FX线程上连接电子秤
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					electronicScaleP();
				}
			});
		}else if(rbPlatformScale.isSelected()) {
			//顺展w磅
			if(scale != null) {
				scale.close();
			}
			if(scaleP != null) {
				scaleP.close();
			}
			if(jw != null) {
				jw.close();
			}
			//在FX线程上连接电子秤
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					platformScale();
				}
			});
		}
		
		CateDialogHelper.getInstance().showToastDialog("检测串口中...", 1);
	}


	@Override
	protected void onControl() {
		cbboxList.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				curCOM = newValue;
			}
		});
		
		// Rechecks each time the popup closes (showing becomes false). Within this class, changing
		// the radio button does not trigger a recheck by itself.
		cbboxList.showingProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if(!newValue) {
					checkCom();
				}
			}
		});
	}
	
	//顺展电子秤
	private void electronicScale() {
		// This text remains until the first reading arrives, so a port that never reports stays
		// marked as wrong.
		labelElectronicScale.setText("*未选中正确的COM口!");
		labelValue.setText("");
		if(scale != null) {
			scale.close();
			scale = null;
		}
		if(scaleP != null) {
			scaleP.close();
			scaleP = null;
		}
		if(jw != null) {
			jw.close();
			jw = null;
		}
		// The local variable hides the field. It is stored in the field and started only if
		// getNewIntance returns non-null, so a failed open leaves the field null.
		BrilezoScaleShunzhan scale = BrilezoScaleShunzhan.getNewIntance(curCOM, new BrilezoScaleCallBack() {
			@Override
			public void onCallBack(BigDecimal weight, BigDecimal unitPrice, BigDecimal totalPrice) {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						// Reading values are applied through Platform.runLater so the labels
						// change on the FX thread; this scale kind reports weight, unit price and
						// total.
						labelValue.setText(String.format("重量：%skg, 单价：%s元, 总价：%s元", weight, unitPrice, totalPrice));
						labelElectronicScale.setText(String.format("*正确的电子秤串口%s!", curCOM));
					}
				});
			}
		});
		
		if(scale != null) {
			this.scale = scale;
			scale.startListener();
		}
	}
	
	//爱科实电子秤
	private void electronicScaleP() {
		labelElectronicScale.setText("*未选中正确的COM口!");
		labelValue.setText("");
		if(scale != null) {
			scale.close();
			scale = null;
		}
		if(scaleP != null) {
			scaleP.close();
			scaleP = null;
		}
		if(jw != null) {
			jw.close();
			jw = null;
		}
		
		
		BrilezoScaleAclas scaleP = BrilezoScaleAclas.getNewIntance(curCOM, new BrilezoScaleCallBack() {
			@Override
			public void onCallBack(BigDecimal weight, BigDecimal unitPrice, BigDecimal totalPrice) {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						// This scale kind shows the weight only, with kg added.
						labelValue.setText(String.format("重量：%s%s", weight, "kg"));
						labelElectronicScale.setText(String.format("*正确的电子秤串口%s!", curCOM));
					}
				});
			}
		});
		
		if(scaleP != null) {
			this.scaleP = scaleP;
			scaleP.startListener();
		}
	}
	
	//顺展W磅
	private void platformScale() {
		labelElectronicScale.setText("*未选中正确的COM口!");
		labelValue.setText("");
		if(scale != null) {
			scale.close();
			scale = null;
		}
		if(scaleP != null) {
			scaleP.close();
			scaleP = null;
		}
		if(jw != null) {
			jw.close();
			jw = null;
		}
		
		BrilezoScaleShunzhanJW jw = BrilezoScaleShunzhanJW.getNewIntance(curCOM, new BrilezoScaleCallBack() {
			@Override
			public void onCallBack(BigDecimal weight, BigDecimal unitPrice, BigDecimal totalPrice) {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						labelValue.setText(String.format("重量：%s%s", weight, "kg"));
						labelElectronicScale.setText(String.format("*正确的电子秤串口%s!", curCOM));
					}
				});
			}
		});
		
		if(jw != null) {
			this.jw = jw;
			jw.startListener();
		}
	}
	

	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}
	
	
	@FXML
	public void sure() {
		// With no port chosen, nothing is closed or saved and the dialog stays open.
		if(curCOM == null || curCOM.isEmpty()) {
			CateDialogHelper.getInstance().showToastDialog("请选择一个COM串口", 1);
		}else {
			// Closes whichever scales do not match the selected radio button; the selected one is
			// closed in the branch below.
			if(scaleP != null && !rbElectronicScaleP.isSelected()) {
				scaleP.close();
			}
			if(jw != null && !rbPlatformScale.isSelected()) {
				jw.close();
			}
			if(scale != null && !rbElectronicScale.isSelected()) {
				scale.close();
			}
			if(rbElectronicScale.isSelected()) {
				//顺展电子秤
				if(scale != null) {
					scale.close();
				}
				
				//保证三种秤互斥
				CateXmlConfig.getUserConfig().setValue("electronic_scale_com_name", curCOM).saveConfig();
				CateXmlConfig.getUserConfig().setValue("electronic_scale_p_com_name", "").saveConfig();
				CateXmlConfig.getUserConfig().setValue("platform_scale_com_name", "").saveConfig();
			}else if(rbElectronicScaleP.isSelected()) {
				//爱科实电子秤
				if(scaleP != null) {
					scaleP.close();
				}
				
				//保证三种秤互斥
				CateXmlConfig.getUserConfig().setValue("electronic_scale_com_name", "").saveConfig();
				CateXmlConfig.getUserConfig().setValue("electronic_scale_p_com_name", curCOM).saveConfig();
				CateXmlConfig.getUserConfig().setValue("platform_scale_com_name", "").saveConfig();
			}else if(rbPlatformScale.isSelected()) {
				//顺展w磅
				if(jw != null) {
					jw.close();
				}
				//保证三种秤互斥
				CateXmlConfig.getUserConfig().setValue("electronic_scale_com_name", "").saveConfig();
				CateXmlConfig.getUserConfig().setValue("electronic_scale_p_com_name", "").saveConfig();
				CateXmlConfig.getUserConfig().setValue("platform_scale_com_name", curCOM).saveConfig();
			}
			
			
			if(listenner != null) {
				listenner.onConfirm();
			}
			// Assumes setBrilezoDialog was called first, otherwise this throws.
			dialog.close();
		}
	}
	
	@FXML
	public void cancel() {
		// Does nothing, and leaves the scales open, if no dialog was set.
		if(dialog != null) {
			if(scale != null) {
				scale.close();
			}
			if(scaleP != null) {
				scaleP.close();
			}
			if(jw != null) {
				jw.close();
			}
			dialog.close();
		}
	}
	
	public void setSettingConfirmListenner(SettingConfirmListenner listenner) {
		this.listenner = listenner;
	}

	/**
	 * 确认设置接口
	 */
	public interface SettingConfirmListenner {
		
		public void onConfirm();
	}
}
