/*
 * Draws one product in the coupon product picker, with its name and a thumbnail painted as the
 * background of a disabled button. It also holds a red or white marker whose colour is switched
 * through initSelected and initUnSelected. initView resets the marker to white, so a reused cell
 * starts unselected until initSelected is called again. The isClickPicture flag is only stored and
 * read through its accessors in this class. onCreate and onControl are empty overrides of the
 * BrilezoController lifecycle.
 */
package info.brilezo.extention.controller.flowcell;

import info.brilezo.extention.model.table.ProductData;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class CouponProductCellController extends BrilezoController implements BrilezoFlowCellController<ProductData> {

    public static final String PANE_NAME = "flowcell/coupon_product_flow_cell";

    @FXML
    private Label labelName;

    @FXML
    private Label labelSelected;

    @FXML
    private Button buttonLogo;

    private boolean isClickPicture = false;
    private ProductData item;

    @Override
    public void initView(int index, ProductData item, Object... objects) {
        this.item = item;
        // The logo button is disabled, so it acts only as an image holder.
        buttonLogo.setDisable(true);
        labelName.setText(item.getName());
        labelSelected.setStyle("-fx-background-color: white ; ");

        // The literal text "null" is rejected as well as null and the empty string.
        if (item.getThumbnail() != null && !item.getThumbnail().equals("") && !item.getThumbnail().equals("null")) {
            // The path is relative to the working directory. When the file is missing, the
            // placeholder image is used instead of a broken URL.
            File sf = new File("data/cache/image/" + item.getThumbnail());
            if (sf.exists()) {
                // The data URL for "cache/image/" is joined directly with the file name, for
                // example .../cache/image/ followed by abc.png.
                buttonLogo.setStyle(String.format("-fx-background-image: url(%s%s)",
                        BrilezoResourcesManager.getInstance().getDataURL("cache/image/").toExternalForm(),
                        item.getThumbnail())
                );
            } else {
                buttonLogo.setStyle(String.format("-fx-background-image: url(%s)",
                        BrilezoResourcesManager.getInstance().getDataImageURL("product_flow_cell_no_picture.png").toExternalForm())
                );
            }
        } else {
            buttonLogo.setStyle(String.format("-fx-background-image: url(%s)",
                    BrilezoResourcesManager.getInstance().getDataImageURL("product_flow_cell_no_picture.png").toExternalForm())
            );
        }


        // A fresh no-op handler replaces any handler left from the cell's previous item.
        buttonLogo.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
            }
        });
    }

    @Override
    protected void onCreate() {
    }

    @Override
    protected void onControl() {
    }

    public ProductData getItem() {
        return item;
    }

    public boolean isClickPicture() {
        return isClickPicture;
    }

    public void setClickPicture(boolean isClickPicture) {
        this.isClickPicture = isClickPicture;
    }

    /**
     * Marks the cell as selected with a red marker. It is called from outside, because initView
     * always resets the marker to white.
     */
    public void initSelected() {
        labelSelected.setStyle("-fx-background-color: #E25252 ;");
    }

    public void initUnSelected() {
        labelSelected.setStyle("-fx-background-color: white ; ");
    }

}
