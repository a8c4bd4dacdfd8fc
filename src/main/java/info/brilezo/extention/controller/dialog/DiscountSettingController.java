/*
 * Sets a percentage discount from 1 to 100 on the products selected in
 * ProductManageSettingController. onStartRepeat reloads the selection, clears and focuses the
 * field and attaches a listener that keeps only digits and clamps any non-empty value into 1..100
 * with a toast. buttonSure rejects values below the staff member's minimum discount times 100. It
 * also checks that no product's price times value/100 minus its existing amount goes below zero.
 * Only then does it send action 2114 with the trimmed text and the products over the "cate" socket
 * client and close. An empty field just closes the dialog.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.controller.setting.ProductManageSettingController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.model.data.ActionManageProduct;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.extention.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;

/**
 * 商品打折设置 
 * */
public class DiscountSettingController extends BrilezoDialogController{

	public static String PANE_NAME = "dialog/discount_setting";
	
	@FXML
	private LabelTextFieldLabelPane textfield;
	
	private BrilezoDialog BrilezoDialog = null;
	
	private ArrayList<ProductData> productDatas;
	
	private ResourceBundle resourceBundle;
	
	@Override
	protected void onCreate() {
		// Toast texts for the clamping listener come from the "application" bundle for the default
		// locale.
		resourceBundle = ResourceBundle.getBundle("application", Locale.getDefault());
		textfield.getTextField().setPromptText("(1~100)");
	}
	
	/**
	 * Must be set before buttonSure runs, which reads its minimum discount.
	 */
	private StaffAccountData staffAccountData;
	
	public void setStaffAccountData(StaffAccountData staffAccountData)
	{
		this.staffAccountData = staffAccountData;
	}
	
	@Override
	protected void onStartRepeat() {
		// The selection is fetched again on each call.
		productDatas = BrilezoController.getController(ProductManageSettingController.class).getSelectedDatas();
	    textfield.getTextField().setText("");
	    textfield.getTextField().requestFocus();
	    // A new listener instance is added on each call.
	    textfield.getTextField().textProperty().addListener(new ChangeListener<String>()
		    {
		      public void changed(ObservableValue<? extends String> observable, String oldValue,
		          String newValue)
		      {	
		    	if(newValue == null) 
		    	{
		    		return;
		    	}
		        // Empty text is allowed so the field can be cleared; any non-digit input restores
		        // oldValue, which fires this listener again.
		        if (!newValue.isEmpty() && (newValue.equals("－") || newValue.equals(".") || !newValue.matches("^[0-9]*$"))) 
		        {
		          textfield.getTextField().setText(oldValue);
		        }
		        
		        if(!textfield.getTextField().getText().isEmpty()) 
		        {
		        	// Values over 100 become "100", e.g. "150" shows the toast and sets "100".
		        	if(BrilezoUtilsBigDecimal.getBigDecimal(textfield.getTextField().getText().trim()).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("100")) == 1) 
			        {
			        	textfield.getTextField().setText("100");
			        	CateDialogHelper.getInstance()
						.showToastDialog(resourceBundle.getString("dialog_exceed_min_discount"), 1);
			        }
		        	
		        	// compareTo below 1 means zero or less, so "0" or "00" becomes "1".
		        	if(BrilezoUtilsBigDecimal.getBigDecimal(textfield.getTextField().getText().trim()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) 
			        {
			        	textfield.getTextField().setText("1");
			        	CateDialogHelper.getInstance()
						.showToastDialog(resourceBundle.getString("dialog_exceed_max_discount"), 1);
			        }
		        }
		      }
		    });
	}
	
	@Override
	protected void onRepeat() {
		super.onRepeat();
	}

	public BrilezoDialog getBrilezoDialog()
	{
		return BrilezoDialog;
	}

	public void setBrilezoDialog(BrilezoDialog BrilezoDialog)
	{
		this.BrilezoDialog = BrilezoDialog;
	}

	/**
	 * 确定按钮
	 */
	@FXML
	public void buttonSure()
	{
	    if (!textfield.getTextField().getText().isEmpty())
	    {      
	      // The minimum discount is a fraction scaled by 100, e.g. 0.8 gives 80, so typing 70
	      // shows a toast and leaves the dialog open.
	      if(BrilezoUtilsBigDecimal.getBigDecimal(textfield.getTextField().getText()).compareTo(
	    		  staffAccountData.getProductMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100"))) == -1) //最低折扣
	      {
	        CateDialogHelper.getInstance().showToastDialog(String.format("当前员工整单最低优惠折扣为%s折",
	        		BrilezoUtilsBigDecimal.bigDecimal2String_0(staffAccountData.getProductMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")))), 1);
	      }
	      else
	      {
	        //在允许打折的情况下判断加上打折数 之后优惠金额是否低于0
	        boolean isChange = true;
	        StringBuffer sb = new StringBuffer();
	        for(ProductData productData : productDatas) 
	        {
	          // Percent becomes a fraction to four places with HALF_UP, e.g. 85 gives 0.8500.
	          BigDecimal discount = BrilezoUtilsBigDecimal.getBigDecimal(textfield.getTextField().getText().trim()).divide(BrilezoUtilsBigDecimal.getBigDecimal("100"),4,RoundingMode.HALF_UP);
	          //价格乘以 打折数字 再减去 已存在的 优惠金额
	          if(productData.getBasePrice().multiply(discount).subtract(productData.getBaseCoupon()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1)
	          {
	            sb.append(String.format("【%s】", productData.getName()));
	            isChange = false;
	          }
	        }
	        
	        if(isChange) 
	        {
	          ActionManageProduct actionManageProduct = new ActionManageProduct();
	          // The typed percent is sent as text, not as the fraction used in the check.
	          actionManageProduct.setDiscount(textfield.getTextField().getText().trim());
	          actionManageProduct.getProductDataArrayList().addAll(productDatas);
	          BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2114).setData(actionManageProduct));
	          BrilezoDialog.close();
	        }
	        else
	        {
	          CateDialogHelper.getInstance()
	          .showWaringDialog(String.format("存在商品%s设置折扣之后优惠价格不合法，高于折扣价的价格!", sb.toString()));
	        }
	      }
	    }
	    else
	    {
	      BrilezoDialog.close();
	    }
	}
	
	/**
	 * 取消按钮
	 */
	@FXML
	public void buttonCancel()
	{
	    BrilezoDialog.close();
	}
	  
}
