/*
 * Waits for a scanned code typed into the dialog, hands it to a ScanListener and then closes.
 * onStartRepeat attaches the event handler as a filter for every input event on the dialog. When
 * the handler reports the end of input with non-blank text, scan() rate-limits it and forwards it.
 * setScanListener must be called before the first scan arrives.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.utils.BrilezoEventHandler;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.InputEvent;

public class MarketingScanFoundOrderController extends BrilezoDialogController{

	public static String PANE_NAME = "dialog/marketing_scan_found_order";
	
	private BrilezoDialog dialog;
	
	private ScanListener scanListener;
	
	@FXML
    private Label labelTitle;
	
	/**
	 * Time in milliseconds of the last accepted scan. It starts at 0, so the first scan always
	 * passes the two-second check.
	 */
	private long currentTime = 0;

    private String code = null;
    
    private BrilezoEventHandler eventHandler = new BrilezoEventHandler() {

        @Override
        public void isEnd(String text) {
            // Text that is blank after trimming is ignored, so a bare end-of-input event triggers
            // no scan.
            if (!text.trim().isEmpty()) {
                code = text;
                scan();
            }
        }

    };
	
    @Override
    protected void onStartRepeat() {
    	dialog.addEventFilter(InputEvent.ANY, eventHandler);
    }
    
    private void scan() {
        // A scan less than 2000 ms after the last accepted one only shows a toast, and the filter
        // stays attached. An accepted scan detaches the filter before closing, because
        // onStartRepeat attaches the same handler again each time the dialog is shown.
        if (System.currentTimeMillis() - currentTime > 2000) {
            currentTime = System.currentTimeMillis();
            scanListener.onScan(code);
            dialog.removeEventFilter(InputEvent.ANY, eventHandler);
            dialog.close();
        } else {
            CateDialogHelper.getInstance().showToastDialog("扫码过于频繁!", 1);
        }
    }
	
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
		
	}
	
	@FXML
    public void onCancel() {
		// The filter is removed here as well, so cancelling leaves no handler on the dialog.
		if(dialog != null) {
			dialog.removeEventFilter(InputEvent.ANY, eventHandler);
			dialog.close();
		}
    }
	
	public void setScanListener(ScanListener scanListener) {
        this.scanListener = scanListener;
    }
	
	public void setLabelTitle(String str) {
		this.labelTitle.setText(str);
	}
	
    public interface ScanListener {
        void onScan(String code);
    }
}
