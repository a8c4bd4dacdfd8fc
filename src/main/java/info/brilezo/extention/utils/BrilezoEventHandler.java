/*
 * Buffers typed characters from a scanner and passes each finished code to the subclass's isEnd,
 * warning and pausing when an input method changes the text.
 */
package info.brilezo.extention.utils;

import info.brilezo.extention.core.CateDialogHelper;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.InputMethodEvent;
import javafx.scene.input.KeyEvent;

public abstract class BrilezoEventHandler implements EventHandler<Event> {
	private StringBuilder sb = new StringBuilder();
	private boolean flag = true;
	
	@Override
	public void handle(Event event) {
		// While flag is false, events are neither buffered nor consumed until the runLater task
		// clears the buffer and sets flag back.
		if(flag){
			if(event.getEventType() == InputMethodEvent.INPUT_METHOD_TEXT_CHANGED){
				flag = false;
				Platform.runLater(new Runnable() {
					
					@Override
					public void run() {
						CateDialogHelper.getInstance().showWaringDialog("由于扫码设备在中文输入法下无法扫码，请切换成英文输入法再进行扫码");
						sb.setLength(0);
						flag = true;
					}
				});
			}else if(event.getEventType() == KeyEvent.KEY_TYPED){
				KeyEvent key = (KeyEvent)event;
				// A character that trims to empty ends the code: typing 1, 2, 3 and then Enter
				// calls isEnd("123").
				if(key.getCharacter().trim().isEmpty()){
					isEnd(sb.toString());
					sb.setLength(0);
				}else{
					sb.append(key.getCharacter());
				}
			}
			
			if(!event.getEventType().getName().contains("MOUSE")){
				event.consume();
			}
		}
	}
	
	public abstract void isEnd(String content);
}
