/*
 * Renders one notice row with read or unread styling, title, status text, creation time and
 * handling state. It also wires the action button so that clicking an unhandled notice takes care
 * of it. The click marks the notice read and records the current staff member as handler. It then
 * sends the updated notice over the "cate" socket client and re-runs initView on the same row, so
 * the new state shows at once.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.ActionNoticeMakeRead;
import info.brilezo.extention.model.table.AppNoticeData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class NoticeCellController implements BrilezoListCellController<AppNoticeData> {

    public static final String PANE_NAME = "listcell/notice_list_cell";

    @FXML
    private Button btnIcon;
    @FXML
    private Button buttonNoticeAction;
    @FXML
    private Label labelStatus;
    @FXML
    private Label labelDetails;
    @FXML
    private Label labelTime;
    @FXML
    private Label labelActionName;

    public void initialize(URL location, ResourceBundle resources) {

    }

    @Override
    public void initView(int index, AppNoticeData item, boolean empty) {
        // Read notices lose the "label-unread" class; removeAll drops every occurrence of it.
        // Unread notices gain the class, and each branch sets its own icon image.
        if(item.getIsRead() == CateTableData.TRUE){
            labelStatus.getStyleClass().removeAll("label-unread");
            labelDetails.getStyleClass().removeAll("label-unread");
            btnIcon.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance().getDataImageURL("unread_icon.png").toExternalForm()));
        } else {
            btnIcon.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance().getDataImageURL("read_icon.png").toExternalForm()));
            labelStatus.getStyleClass().add("label-unread");
            labelDetails.getStyleClass().add("label-unread");
        }

        labelDetails.setText(item.getTitle());
        // The status text comes from the application's resource bundle, keyed by read state.
        labelStatus.setText(item.getIsRead() == CateTableData.TRUE ? CateAppManager.getInstance().getResourceBundle().getString("togglebutton_readed") : CateAppManager.getInstance().getResourceBundle().getString("togglebutton_unreaded"));
        labelTime.setText(BrilezoUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd HH:mm:ss"));
        // userId 0 means no staff member has handled the notice yet. In that case the handler name
        // label is hidden and unmanaged, so it takes no layout space.
        if(item.getUserId() == 0) {
            buttonNoticeAction.getStyleClass().removeAll("button-yse-deal");
            labelActionName.setManaged(false);
            labelActionName.setVisible(false);
            buttonNoticeAction.setText(CateAppManager.getInstance().getResourceBundle().getString("button_notice_untreated"));
        } else {
            // A handled notice gets the "button-yse-deal" class and shows the handler's name.
            buttonNoticeAction.getStyleClass().add("button-yse-deal");
            labelActionName.setManaged(true);
            labelActionName.setVisible(true);
            labelActionName.setText(item.getUserName());
            buttonNoticeAction.setText(CateAppManager.getInstance().getResourceBundle().getString("button_notice_processed"));
        }

        // The handler is replaced on every initView, so it always acts on the item and index from
        // the latest call.
        buttonNoticeAction.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                // Acts only while the notice is unhandled. Once userId is set, later clicks do
                // nothing.
                if(item.getUserId() == 0){
                    item.setIsRead(CateTableData.TRUE);
                    // The handler id and name come from the staff account held by
                    // CateSerializableManager.
                    item.setUserId(CateSerializableManager.getInstance().getStaffAccount().getId());
                    item.setUserName(CateSerializableManager.getInstance().getStaffAccount().getRealName());
                    ActionNoticeMakeRead actionNoticeMakeRead = new ActionNoticeMakeRead();
                    actionNoticeMakeRead.setNoticeData(item);
                    // The local item is changed before sending, so the row shows the processed
                    // state without waiting for any reply.
                    BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2137).setData(actionNoticeMakeRead));
                    // Re-rendering applies the read styling and shows the handler label and
                    // processed text right away.
                    initView(index, item, empty);
                }
            }
        });
    }
}
