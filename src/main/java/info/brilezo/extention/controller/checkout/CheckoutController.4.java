package info.brilezo.extention.controller.checkout;

import info.brilezo.extention.controller.dialog.InputOnlineCheckoutAmountController;
import info.brilezo.extention.controller.dialog.ScanCodePayController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.OrderTradeDetailData;
import info.brilezo.extention.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.function.Consumer;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;

/**
 * Checkout pane controller. Each scan-pay and member-wallet flow follows the same steps: an
 * optional refund confirmation, then an optional amount-entry dialog for hybrid pay, then the
 * payment itself.
 */
public class CheckoutController extends BrilezoController {

    /**
     * Path of the layout for this pane, in the same form as the PANE_NAME values passed to
     * loadDialogDataUrl.
     */
    public  static String           PANE_NAME                  = "checkout/checkout";


    @FXML
    private CheckBox                chbRePay;


    @FXML
    private LabelTextFieldLabelPane lfPayment;

    private CateSerializableManager cateSM;

    /**
     * Every flow reads element 0 for the trade id and order id, so the list must hold at least one
     * order before any payment method is called.
     */
    private ArrayList<OrderInfoData> currOrderInfoDataList;

    /**
     * Order total due. Together with allPayAmount and havePaid it starts at zero, so the amounts
     * computed below are only meaningful once these fields have been set.
     */
    private BigDecimal              shouldAmount               = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal              allPayAmount               = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal              havePaid                   = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    @FXML
    private CheckBox                checkBoxPay;




    public void wxOrAlipay() {
        boolean isRefund = false;
        OrderTradeData orderTradeData;
        StringBuilder sb = new StringBuilder();
        // A refund notice is built only when the first order carries a non-zero trade id that is
        // also present in the trade map. Any other order in the list is not consulted.
        if (currOrderInfoDataList.get(0).getTradeId() != 0) {
            orderTradeData = cateSM.getOrderTradeDataHashMap().get(currOrderInfoDataList.get(0).getTradeId());

            if (orderTradeData != null) {
                ArrayList<OrderTradeDetailData> orderTradeDetailDatas = cateSM.getTradeDetailDataByTradeId(orderTradeData.getId());
                sb.append("系统会自动退款");
                // Only alipay, wx and member_wallet details set isRefund. If a trade has only
                // other pay types, the confirmation is skipped and the flow goes straight on.
                for (OrderTradeDetailData data : orderTradeDetailDatas) {
                    if (data.getPayType().equals("alipay")) {
                        isRefund = true;
                        sb.append(String.format("支付宝支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("wx")) {
                        isRefund = true;
                        sb.append(String.format("微信支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("member_wallet")) {
                        isRefund = true;
                        sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                    }
                }
                sb.append("（订单金额）！！");
            }
        }
        // The confirmation appears only when re-pay is ticked and a refundable detail exists.
        // Otherwise the payment continues without asking.
        if (chbRePay.isSelected() && isRefund) {
            CateDialogHelper.getInstance().showConfirmDialog(sb.toString(), new Consumer<ButtonType>() {
                public void accept(ButtonType t) {
                    // Only OK continues. Any other button, including closing the dialog, ends the
                    // second-screen guide and restores the previous pay mode.
                    if (t == ButtonType.OK) {
                        nextWxOrAlipay();

                    } else {
                        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();

                        selectOLdPayModel();
                    }


                }
            });

        } else {
            nextWxOrAlipay();
        }
    }


    private void nextWxOrAlipay() {
        // The amount fields are read after these two calls, so they must stay ahead of the
        // subtraction below.
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            // In hybrid pay the dialog is prefilled with shouldAmount minus allPayAmount, floored
            // at zero and rounded half-up to 2 places. For example, 100.005 − 40 gives 60.01, and
            // 100 − 120 gives 0.
            CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
            ((InputOnlineCheckoutAmountController) BrilezoController.getController(InputOnlineCheckoutAmountController.class)).setData(shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));

            ((InputOnlineCheckoutAmountController) BrilezoController.getController(InputOnlineCheckoutAmountController.class)).setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {

                public void onConfirm(BigDecimal amount) {
                    onWxOrAlipayWithAmount(amount, true);
                }

                public void onCancel() {

                    // Cancelling amount entry only restores the previous pay mode. The
                    // second-screen guide is not closed on this path.
                    selectOLdPayModel();
                }
            });
        } else {
            // Without hybrid pay the charge is shouldAmount minus havePaid, with no floor and no
            // rounding. For example, 88.5 − 20 gives 68.5. Note that this uses havePaid, not
            // allPayAmount.
            onWxOrAlipayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }


    private void onWxOrAlipayWithAmount(BigDecimal amount, boolean isHybirdPay) {
        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutPayGuide(2);

        // The scan dialog is shown before its data and listener are set. The listener is replaced
        // on every call, so only the latest flow receives the scan result.
        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodePayController.PANE_NAME).show();
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }

        ((ScanCodePayController) BrilezoController.getController(ScanCodePayController.class)).setData(amount, "微信/支付宝扫码支付", "wx", currOrderInfoDataList.get(0).getId(), "eatIn");
        ((ScanCodePayController) BrilezoController.getController(ScanCodePayController.class)).setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
            @Override
            public void onScanListener(String code, boolean isSuccess) {

                // A failed or abandoned scan ends the guide and restores the previous pay mode.
                // The amount that was passed in is discarded.
                if (isSuccess) {

                    // pick the pay channel from the first two digits of the scanned code
                    String type = "wx";

                    // A code of two characters or fewer, or one whose prefix matches neither
                    // group, keeps the default "wx".
                    if (code.length() > 2) {
                        if (code.substring(0, 2).matches("^((25)||(26)||(27)||(28)||(29)||(30))")) {

                            type = "alipay";
                        } else if (code.substring(0, 2).matches("^((10)||(11)||(12)||(13)||(14)||(15))")) {

                            type = "wx";
                        }
                    }

                    useWxOrAliPay(code, type, isHybirdPay, amount);
                    // The payment field is locked only after a successful scan has been handed to
                    // useWxOrAliPay.
                    lfPayment.getTextField().setEditable(false);

                } else {
                    CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();

                    selectOLdPayModel();

                }

            }
        });
    }

    /**
     * Same sequence as wxOrAlipay, but it ends in the WeChat-only scan dialog.
     */
    public void wx() {
        boolean isRefund = false;
        OrderTradeData orderTradeData;
        StringBuilder sb = new StringBuilder();
        if (currOrderInfoDataList.get(0).getTradeId() != 0) {
            orderTradeData = cateSM.getOrderTradeDataHashMap().get(currOrderInfoDataList.get(0).getTradeId());

            if (orderTradeData != null) {
                ArrayList<OrderTradeDetailData> orderTradeDetailDatas = cateSM.getTradeDetailDataByTradeId(orderTradeData.getId());
                sb.append("系统会自动退款");
                for (OrderTradeDetailData data : orderTradeDetailDatas) {
                    if (data.getPayType().equals("alipay")) {
                        isRefund = true;
                        sb.append(String.format("支付宝支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("wx")) {
                        isRefund = true;
                        sb.append(String.format("微信支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("member_wallet")) {
                        isRefund = true;
                        sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                    }
                }
                sb.append("（订单金额）！！");
            }
        }
        if (chbRePay.isSelected() && isRefund) {
            CateDialogHelper.getInstance().showConfirmDialog(sb.toString(), new Consumer<ButtonType>() {
                public void accept(ButtonType t) {
                    if (t == ButtonType.OK) {
                        nextWx();
                    } else {
                        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();

                        selectOLdPayModel();
                    }
                }
            });

        } else {
            nextWx();
        }
    }

    private void nextWx() {
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();

        if (checkBoxPay.isSelected()) {
            CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
            ((InputOnlineCheckoutAmountController) BrilezoController.getController(InputOnlineCheckoutAmountController.class)).setData(shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));

            ((InputOnlineCheckoutAmountController) BrilezoController.getController(InputOnlineCheckoutAmountController.class)).setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
                public void onConfirm(BigDecimal amount) {
                    onWxPayWithAmount(amount, true);
                }

                public void onCancel() {
                    selectOLdPayModel();
                }
            });
        } else {
            onWxPayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }

    /**
     * Unlike the combined flow, this one does not inspect the scanned code.
     */
    protected void onWxPayWithAmount(BigDecimal amount, boolean isHybirdPay) {
        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutPayGuide(0);


        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodePayController.PANE_NAME).show();
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }

        ((ScanCodePayController) BrilezoController.getController(ScanCodePayController.class)).setData(amount, "微信扫码支付", "wx", currOrderInfoDataList.get(0).getId(), "eatIn");
        ((ScanCodePayController) BrilezoController.getController(ScanCodePayController.class)).setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
            @Override
            public void onScanListener(String code, boolean isSuccess) {

                if (isSuccess) {
                    // The channel is always "wx" here, whatever the scanned code starts with.
                    useWxOrAliPay(code, "wx", isHybirdPay, amount);

                    lfPayment.getTextField().setEditable(false);

                } else {
                    CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();

                    selectOLdPayModel();

                }

            }
        });
    }

    /**
     * Same sequence as wxOrAlipay, but it ends in the Alipay-only scan dialog.
     */
    public void alipay() {
        boolean isRefund = false;
        OrderTradeData orderTradeData;
        StringBuilder sb = new StringBuilder();
        if (currOrderInfoDataList.get(0).getTradeId() != 0) {
            orderTradeData = cateSM.getOrderTradeDataHashMap().get(currOrderInfoDataList.get(0).getTradeId());

            if (orderTradeData != null) {
                ArrayList<OrderTradeDetailData> orderTradeDetailDatas = cateSM.getTradeDetailDataByTradeId(orderTradeData.getId());
                sb.append("系统会自动退款");
                for (OrderTradeDetailData data : orderTradeDetailDatas) {
                    if (data.getPayType().equals("alipay")) {
                        isRefund = true;
                        sb.append(String.format("支付宝支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("wx")) {
                        isRefund = true;
                        sb.append(String.format("微信支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("member_wallet")) {
                        isRefund = true;
                        sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                    }
                }
                sb.append("（订单金额）！！");
            }
        }
        if (chbRePay.isSelected() && isRefund) {
            CateDialogHelper.getInstance().showConfirmDialog(sb.toString(), new Consumer<ButtonType>() {
                public void accept(ButtonType t) {
                    if (t == ButtonType.OK) {
                        nextAlipay();
                    } else {

                        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();

                        selectOLdPayModel();
                    }
                }
            });

        } else {
            nextAlipay();
        }
    }

    private void nextAlipay() {
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
            ((InputOnlineCheckoutAmountController) BrilezoController.getController(InputOnlineCheckoutAmountController.class)).setData(shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));

            ((InputOnlineCheckoutAmountController) BrilezoController.getController(InputOnlineCheckoutAmountController.class)).setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
                public void onConfirm(BigDecimal amount) {
                    onAliPayWithAmount(amount, true);
                }

                public void onCancel() {

                    selectOLdPayModel();
                }
            });
        } else {
            onAliPayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }

    protected void onAliPayWithAmount(BigDecimal amount, boolean isHybridPay) {
        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutPayGuide(1);


        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodePayController.PANE_NAME).show();
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }

        ((ScanCodePayController) BrilezoController.getController(ScanCodePayController.class)).setData(amount, "支付宝扫码支付", "alipay", currOrderInfoDataList.get(0).getId(), "eatIn");
        ((ScanCodePayController) BrilezoController.getController(ScanCodePayController.class)).setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
            @Override
            public void onScanListener(String code, boolean isSuccess) {

                if (isSuccess) {
                    // The channel is always "alipay" here, whatever the scanned code starts with.
                    useWxOrAliPay(code, "alipay", isHybridPay, amount);
                    lfPayment.getTextField().setEditable(false);

                } else {
                    CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();

                    selectOLdPayModel();

                }
            }
        });
    }

    /**
     * Member-wallet entry point. It uses the same refund check as the scan flows but is private,
     * so it is reached only from inside this class.
     */
    private void member() {
        boolean isRefund = false;
        OrderTradeData orderTradeData;
        StringBuilder sb = new StringBuilder();
        if (currOrderInfoDataList.get(0).getTradeId() != 0) {
            orderTradeData = cateSM.getOrderTradeDataHashMap().get(currOrderInfoDataList.get(0).getTradeId());

            if (orderTradeData != null) {
                ArrayList<OrderTradeDetailData> orderTradeDetailDatas = cateSM.getTradeDetailDataByTradeId(orderTradeData.getId());
                sb.append("系统会自动退款");
                for (OrderTradeDetailData data : orderTradeDetailDatas) {
                    if (data.getPayType().equals("alipay")) {
                        isRefund = true;
                        sb.append(String.format("支付宝支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("wx")) {
                        isRefund = true;
                        sb.append(String.format("微信支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("member_wallet")) {
                        isRefund = true;
                        sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                    }
                }
                sb.append("（订单金额）！！");
            }
        }
        if (chbRePay.isSelected() && isRefund) {
            CateDialogHelper.getInstance().showConfirmDialog(sb.toString(), new Consumer<ButtonType>() {
                public void accept(ButtonType t) {
                    if (t == ButtonType.OK) {
                        nextMember();
                    } else {
                        // Unlike the scan flows, declining here does not close the second-screen
                        // guide. It only restores the previous pay mode.
                        selectOLdPayModel();
                    }
                }
            });

        } else {
            nextMember();
        }
    }

    /**
     * Same amount rules as the scan flows. The hybrid amount is floored and rounded, the plain
     * amount is shouldAmount minus havePaid, and both end in onWalletPayWithAmount.
     */
    private void nextMember() {
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }

        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
            ((InputOnlineCheckoutAmountController) BrilezoController.getController(InputOnlineCheckoutAmountController.class)).setData(shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));

            ((InputOnlineCheckoutAmountController) BrilezoController.getController(InputOnlineCheckoutAmountController.class)).setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
                public void onConfirm(BigDecimal amount) {
                    onWalletPayWithAmount(amount, true);
                }

                public void onCancel() {

                    selectOLdPayModel();
                }
            });
        } else {
            // The wallet is charged the raw difference. A negative result is not floored here,
            // unlike the hybrid prefill.
            onWalletPayWithAmount(shouldAmount.subtract(havePaid), false);

        }
    }

}
