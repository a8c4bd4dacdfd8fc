/*
 * Contract for the controller of an FXML-backed ListView cell.
 */
package info.brilezo.javafx.cell;

import javafx.fxml.Initializable;

/**
 * ListViewCell控制接口
 *
 */
public interface BrilezoListCellController<T> extends Initializable{
    public void initView(int index, T t, boolean bln);
}
