/*
 * Shows one lucky-draw record with its status, product name, price, zero-padded record number and
 * creation time, and loads the product image on a background thread. onCreate keeps the labels'
 * initial texts as format patterns that setRecordData fills in, so onCreate must run first.
 * Verifying sets the record's status to 1 and closes the dialog, and the verify button is disabled
 * when the status is already 1.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.MarketLuckyDrawRecordData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.io.File;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * 抽奖记录详情对话框
 */

public class MarketingFoundLuckyRecordController extends BrilezoDialogController
{
    public static String PANE_NAME = "dialog/marketing_found_lucky_record";

    private BrilezoDialog dialog;

    @FXML
    private ImageView imgProduct;

    @FXML
    private Label labelStatus, labelName, labelKillPrice, labelOrderNum, labelPanicTime;

    /**
     * Holding the templates here lets each setRecordData call format from the original label text
     * rather than from the previously filled text.
     */
    private String labelKillPriceText, labelOrderNumText, labelPanicTimeText;

    /**
     * Set by setRecordData; onVerify changes its status in place.
     */
    private MarketLuckyDrawRecordData recordData;

    @FXML
    private Button buttonVerify;

    private ProductData productData;
    private ResourceBundle rb;

    public BrilezoDialog getBrilezoDialog()
    {
        return this.dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    protected void onCreate()
    {
        rb = CateAppManager.getInstance().getResourceBundle();
        labelKillPriceText = labelKillPrice.getText();
        labelOrderNumText = labelOrderNum.getText();
        labelPanicTimeText = labelPanicTime.getText();
    }


    public void setRecordData(MarketLuckyDrawRecordData data)
    {
        this.recordData = data;

        // Status 1 counts as verified. Removing the opposite class keeps only one of the two
        // status style classes on the label.
        if (recordData.getStatus() == 1) {
            labelStatus.setText(rb.getString("label_verification_ed"));
            labelStatus.getStyleClass().add("label-status-isverify");
            labelStatus.getStyleClass().removeAll("label-status-unverify");
            buttonVerify.setDisable(true);
        } else {
            labelStatus.setText(rb.getString("label_un_verification"));
            labelStatus.getStyleClass().add("label-status-unverify");
            labelStatus.getStyleClass().removeAll("label-status-isverify");
            buttonVerify.setDisable(false);
        }
        labelName.setText(recordData.getProductName());
        // Looked up by id in the cached product map. When it is null, the price label keeps its
        // template text and the placeholder image is shown.
        productData = CateSerializableManager.getInstance().getProductDataHashMap().get(recordData.getProductId());
        if (productData != null) {
            labelKillPrice.setText(String.format(labelKillPriceText, productData.getBasePrice()));
        }
        // The id is padded to ten digits, for example 42 becomes 0000000042.
        labelOrderNum.setText(String.format(labelOrderNumText, String.format("%010d", recordData.getId())));
        labelPanicTime.setText(String.format(labelPanicTimeText, BrilezoUtilsDateTime.date2String(recordData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
        if (productData != null) {
            // A thumbnail name without an image extension gets the placeholder instead of a
            // download.
            if (!productData.getThumbnail().matches(".+(.JPEG|.jpeg|.JPG|.jpg|.GIF|.gif|.BMP|.bmp|.PNG|.png)$")) {
                imgProduct.setImage(BrilezoResourcesManager.getInstance().getDataImage("product_flow_cell_no_logo.png"));
            } else {
                // 下载菜品图片
                BrilezoThreadManager.getInstance().executeCached(new Runnable() {
                    @Override
                    public void run() {
                        // The latch starts at one and is handed to downProductLogo; await blocks
                        // this worker thread until the latch reaches zero.
                        final CountDownLatch countDown = new CountDownLatch(1);
                        CateAppManager.getInstance().getRestaurantWorker().downProductLogo(productData, countDown);
                        try {
                            countDown.await();
                            // 图片不存在时显示默认图片
                            final File sf = new File("data/cache/image/" + "/" + productData.getThumbnail());
                            // The image is set on the FX thread once the file is there, so the
                            // dialog does not wait for the file.
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    // If the file is missing after the download, the placeholder
                                    // image is shown.
                                    if (sf.exists()) {
                                        imgProduct.setImage(new Image(String.format("file:///%s/", new File("data").getAbsolutePath()) + "/cache/image/" + productData.getThumbnail()));
                                    } else {
                                        imgProduct.setImage(BrilezoResourcesManager.getInstance().getDataImage("product_flow_cell_no_logo.png"));
                                    }
                                }
                            });
                        } catch (InterruptedException e) {
                            // An interrupted wait skips the image update, leaving the image that
                            // was shown before.
                            e.printStackTrace();
                        }
                    }
                });

            }
        } else {
            imgProduct.setImage(BrilezoResourcesManager.getInstance().getDataImage("product_flow_cell_no_logo.png"));
        }

    }

    @FXML
    public void onCancel()
    {
        if (this.dialog != null) {
            this.dialog.close();
        }
    }

    @FXML
    public void onVerify()
    {
        // The status changes only on the in-memory record, and only when a dialog is set.
        if (this.dialog != null) {
            recordData.setStatus(1);
            this.dialog.close();
        }
    }
}
