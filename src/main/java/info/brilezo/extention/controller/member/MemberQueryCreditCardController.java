package info.brilezo.extention.controller.member;

import info.brilezo.extention.controller.dialog.ReadCardController;
import info.brilezo.extention.controller.main.MainMemberManageController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.javafx.core.BrilezoController;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

/**
 * Opens a card-reader dialog when the pane is clicked anywhere. It registers a scan listener on
 * that dialog's controller, and each successful read is passed as a chip number to the member
 * management controller's query. Failed reads are ignored.
 */
public class MemberQueryCreditCardController extends BrilezoController {

	public static String PANE_NAME = "member/member_query_credit_card";

	@FXML
	private VBox rootPane;// 面板容器

	@Override
	protected void onControl() {
		rootPane.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {

				// The dialog is loaded and shown before its controller is fetched, so the listener
				// below is attached to that dialog.
				CateDialogHelper.getInstance().loadDialogDataUrl(ReadCardController.PANE_NAME).show();

				BrilezoController.getController(ReadCardController.class)
						.setScanSuccessLintener(new ReadCardController.ScanLintener() {
							@Override
							public void onScanListener(String result, boolean isSuccess) {
								// Only a successful read starts a query; on failure the dialog's
								// result is dropped.
								if (isSuccess) {
									BrilezoController.getController(MainMemberManageController.class)
											.queryMemberByChipNumber(result);
								}
							}
						});
			}
		});
	}

}
