/*
 * Collects typed characters until the subclass's isEnd accepts one, and then empties the buffer.
 * isEnd is tested before the buffer is cleared, so it can call getContent to read the whole
 * sequence. Every key event is consumed, so it does not reach other handlers.
 */
package info.brilezo.javafx.core;

import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;

public abstract class BrilezoKeyboardListener implements EventHandler<KeyEvent> {

    private StringBuilder sb;

    public BrilezoKeyboardListener() {
        sb = new StringBuilder();
    }

    @Override
    public void handle(KeyEvent event) {
        if (isEnd(event.getCharacter())) {
            sb.setLength(0);
        } else {
            sb.append(event.getCharacter());
        }
        event.consume();
    }

    public String getContent() {
        return sb.toString();
    }

    public abstract boolean isEnd(String character);
}
