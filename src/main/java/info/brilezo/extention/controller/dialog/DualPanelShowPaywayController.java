/*
 * Sets a dialog's background to one of three payment images chosen by an integer code, and closes
 * that dialog on request. Code 0 picks the WeChat Pay picture, 1 the Alipay picture and 2 the
 * combined one. Any other code leaves the current style untouched.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

public class DualPanelShowPaywayController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/dual_panel_show_payway";

    private BrilezoDialog dialog;

    @FXML
    private VBox vboxRoot;

    /**
     * Each branch replaces the whole inline style of the root box with a single background-image
     * rule that uses the resource URL in external form.
     */
    public void setPayWay(int payway) {
        if (payway == 0) {
            vboxRoot.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance().getDataImageURL("dual_panel_show_payway_wepay_pic.png").toExternalForm()));
        } else if (payway == 1) {
            vboxRoot.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance().getDataImageURL("dual_panel_show_payway_alipay_pic.png").toExternalForm()));
        } else if (payway == 2) {
            vboxRoot.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance().getDataImageURL("dual_panel_show_payway_wx_alipay_pic.jpg").toExternalForm()));
        }
    }

    /**
     * Does nothing until setBrilezoDialog has supplied a dialog.
     */
    public void colse() {
        if (dialog != null) {
            dialog.close();
        }
    }

    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }
}
