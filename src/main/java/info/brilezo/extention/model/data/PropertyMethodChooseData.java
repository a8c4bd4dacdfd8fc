/*
 * Defines one selectable option: its name, its id, its added price, and a selected flag that
 * callers can read and change.
 */
package info.brilezo.extention.model.data;

import java.math.BigDecimal;

public interface PropertyMethodChooseData {
    String getChooseName();
    long getChooseId();
    BigDecimal getPlusPrice();
    void setSelected(boolean selected);
    boolean isSelected();
}
