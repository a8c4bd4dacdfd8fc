/*
 * Sets one fixed reduction amount on the products selected in ProductManageSettingController.
 * onStartRepeat reloads that selection, clears and focuses the field and attaches a listener that
 * accepts only non-negative numbers with at most two decimals, up to 1000000. buttonSure caps the
 * amount at the staff member's single-product maximum, checks that no product's price times its
 * existing discount minus the amount goes below zero, and only then sends action 2113 with the
 * amount and products over the "cate" socket client and closes. An empty field closes the dialog
 * without sending anything.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.controller.setting.ProductManageSettingController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.model.data.ActionManageProduct;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldDecimal;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;

/**
 * 商品直接优惠金额
 */
public class DirectPreferentialController extends BrilezoDialogController
{

  public static String PANE_NAME = "dialog/direct_preferential_pane";

  private BrilezoDialog BrilezoDialog = null;

  @FXML
  private BrilezoLabelFieldDecimal textfield;
  private ArrayList<ProductData> productDatas;
  
  @Override
  protected void onStartRepeat()
  {
    // The selection is fetched again on each call, so the dialog always acts on the products
    // selected at that moment.
    productDatas = BrilezoController.getController(ProductManageSettingController.class).getSelectedDatas();
    textfield.getTextField().setText("");
    textfield.getTextField().requestFocus();
    // The same listener instance is removed in buttonSure on both closing paths.
    textfield.getTextField().textProperty().addListener(changeListener);

  }

  /**
   * Must be set before buttonSure runs, which reads its maximum single-product amount.
   */
  private StaffAccountData staffAccountData;
  
  public void setStaffAccountData(StaffAccountData staffAccountData)
  {
    this.staffAccountData = staffAccountData;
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
      // compareTo returning 1 means greater, e.g. a maximum of 20 with 25 typed puts "20" in the
      // field and shows a toast; the dialog stays open so the capped value can be confirmed.
      if(BrilezoUtilsBigDecimal.getBigDecimal(textfield.getTextField().getText().trim()).compareTo(staffAccountData.getProductMaxCoupon()) == 1) //最大优惠金额
      {
        textfield.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_0(staffAccountData.getProductMaxCoupon()));
        CateDialogHelper.getInstance().showToastDialog(String.format("当前员工单品最大优惠金额为%s元", BrilezoUtilsBigDecimal.bigDecimal2String_0(staffAccountData.getProductMaxCoupon())), 1);
      }
      else
      {
        //在允许打折的情况下判断加上打折数 之后优惠金额是否低于0
        boolean isChange = true;
        StringBuffer sb = new StringBuffer();
        for(ProductData productData : productDatas) 
        {
          // The amount is parsed from the field each time and passed through bigDecimalFloor_2
          // before the check.
          BigDecimal coupon = BrilezoUtilsBigDecimal.bigDecimalFloor_2(BrilezoUtilsBigDecimal.getBigDecimal(textfield.getTextField().getText().trim()));
          //价格乘以 已存在的 打折数字 再减去 优惠金额
          if(productData.getBasePrice().multiply(productData.getBaseDiscount()).subtract(coupon).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1)
          {
            sb.append(String.format("【%s】", productData.getName()));
            isChange = false;
          }
        }
        
        if(isChange) 
        {
          ActionManageProduct actionManageProduct = new ActionManageProduct();
          // The trimmed text is sent, not the value from bigDecimalFloor_2.
          actionManageProduct.setCoupon(textfield.getTextField().getText().trim());
          actionManageProduct.getProductDataArrayList().addAll(productDatas);
          BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2113).setData(actionManageProduct));
          textfield.getTextField().textProperty().removeListener(changeListener);
          BrilezoDialog.close();
        }
        else
        {
          CateDialogHelper.getInstance()
          .showWaringDialog(String.format("存在商品%s设置优惠价格不合法，高于折扣价的价格!", sb.toString()));
        }
      }
    }
    else
    {
      textfield.getTextField().textProperty().removeListener(changeListener);
      BrilezoDialog.close();
    }
  }

  private ChangeListener<String> changeListener = new ChangeListener<String>()
  {
    @Override
    public void changed(ObservableValue<? extends String> observable, String oldValue,
        String newValue)
    {
      // "." needs its own test because the regex also matches it (empty digits, dot, no decimals);
      // "12.345" fails the regex and "1000000.01" fails the limit, and either way the old text is
      // restored.
      if (newValue.equals("－") || newValue.equals(".") || !newValue.matches("\\d*([.]\\d{0,2})?$") || 
          BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1000000")) == 1)
      {
        textfield.getTextField().setText(oldValue);
      }
    }
  };

  /**
   * 取消按钮
   */
  @FXML
  public void buttonCancel()
  {
    BrilezoDialog.close();
  }

}
