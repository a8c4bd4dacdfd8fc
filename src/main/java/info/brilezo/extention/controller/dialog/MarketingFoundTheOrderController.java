/*
 * Shows one MarketSecondKillRecordData record in a dialog and lets staff start verification or a
 * refund for it. onCreate reads the FXML label texts once as String.format templates, and
 * setOrderInfo later fills them from a record, so onCreate must run before setOrderInfo. onVerify
 * and onRefound both act on the record stored by setOrderInfo. Verification opens the
 * MarketingVerifyOrderController dialog. A refund needs the "eat_anti_checkout" permission, which
 * comes either from the logged-in staff account or from the PermissionVerificationController
 * dialog.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.MarketSecondKillRecordData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

public class MarketingFoundTheOrderController extends BrilezoDialogController{

	public static String PANE_NAME = "dialog/marketing_found_the_order";
	
	private BrilezoDialog dialog;
	
	@FXML
	private ImageView imgProduct;
	
	@FXML
	private Label labelStatus,labelName,labelOriginPrice,labelKillPrice,labelOrderNum,labelPanicTime;
	
	/**
	 * Each of these holds the untouched label text from the FXML. setOrderInfo always formats from
	 * this template and never from the label's current text, so the dialog can be filled again for
	 * another record without formatting already-filled text.
	 */
	private String labelOriginPriceText;
	private String labelKillPriceText;
	private String labelOrderNumText;
	private String labelPanicTimeText;
	
	/**
	 * The record last passed to setOrderInfo. It is null until that call, and onVerify reads its
	 * order id and verify flag.
	 */
	private MarketSecondKillRecordData item;
	
	@FXML
	private Button buttonVerify;
	
	@FXML
	private Button buttonRefound;
	
	private ResourceBundle rb;
	
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
		
	}

	@Override
	protected void onCreate() {
		// These reads must happen before any setOrderInfo call, because setOrderInfo overwrites
		// the label texts that serve as the templates.
		rb = CateAppManager.getInstance().getResourceBundle();
		labelOriginPriceText = labelOriginPrice.getText();
		labelKillPriceText = labelKillPrice.getText();
		labelOrderNumText = labelOrderNum.getText();
		labelPanicTimeText = labelPanicTime.getText();
	}
	
	public void setOrderInfo(MarketSecondKillRecordData item) {
		this.item = item;
		if(item.getIsVerify() == 1) {
			labelStatus.setText(rb.getString("label_verification_ed"));
			// One status class is added and the other removed, so only the matching class stays on
			// the label even when the same dialog shows several records in turn.
			labelStatus.getStyleClass().add("label-status-isverify");
			labelStatus.getStyleClass().removeAll("label-status-unverify");
		}else {
			labelStatus.setText(rb.getString("label_un_verification"));
			labelStatus.getStyleClass().add("label-status-unverify");
			labelStatus.getStyleClass().removeAll("label-status-isverify");
		}
		
		// Status 3 gets its own refund button caption, and every other status gets the plain one.
		if(item.getStatus() == 3) {
			buttonRefound.setText("已退款");
		}else {
			buttonRefound.setText("退款");
		}
		
		labelName.setText(item.getProductName());
		// The template's format specifier receives the price value directly, so the label text
		// must contain a specifier that fits that value's type.
		labelOriginPrice.setText(String.format(labelOriginPriceText, item.getOriginPrice()));
		labelKillPrice.setText(String.format(labelKillPriceText, item.getKillPrice()));
		
		// Only the last seven characters of the order id are shown. For example, id 9876543210123
		// is shown as "3210123".
		labelOrderNum.setText(String.format(labelOrderNumText,String.valueOf(item.getOrderId()).substring(String.valueOf(item.getOrderId()).length()-7, String.valueOf(item.getOrderId()).length())));
		// The creation time is formatted to minute precision before it is put into the template.
		labelPanicTime.setText(String.format(labelPanicTimeText,BrilezoUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
	}

	
	@FXML
	public void onCancel() {
		if(dialog != null) {
			dialog.close();
		}
	}
	
	@FXML
	public void onVerify() {
		// The product map is looked up by this record's order id. If there is no entry, a toast is
		// shown and nothing else happens.
		if (CateSerializableManager.getInstance().getProductDataHashMap().get(item.getOrderId()) == null) {
            CateDialogHelper.getInstance().showToastDialog("数据异常，请查看数据是否正确", 1);
            return;
        } else {
            // Only a record whose verify flag is not 1 opens the verify dialog; an already
            // verified record only gets a toast.
            if (item.getIsVerify() != 1) {
                CateDialogHelper.getInstance().loadDialogDataUrl(MarketingVerifyOrderController.PANE_NAME).show();
                BrilezoController.getController(MarketingVerifyOrderController.class).setOnVerifyListener(new MarketingVerifyOrderController.OnVerifyListener() {
                    @Override
                    public void setComfirmVerify(boolean isPrint, boolean isNeedTable, long floorId, SubbranchTableData tableData) {
                    }
                });
            } else {
                CateDialogHelper.getInstance().showToastDialog("已经核销过的商品不能再进行核销", 1);
            }
        }
	}
	
	@FXML
	public void onRefound() {
		 // Staff who already hold the permission go straight to checkRefund. Anyone else is told
		 // they lack access and gets the permission dialog, whose returned permission string is
		 // checked with a plain contains before checkRefund runs.
		 if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("eat_anti_checkout")) {
             checkRefund();
         } else {
             CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_not_admission"), 1);
             CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
             BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                 @Override
                 public void onConfirm(String permissionList) {
                     if (permissionList.contains("eat_anti_checkout")) {
                         checkRefund();
                     } else {
                         CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_not_admission"), 1);
                     }
                 }
             });
         }
	}
	
	 private void checkRefund() {
	 }
}
