/*
 * Contract for the controller of an FXML cell placed in a FlowPane.
 */
package info.brilezo.javafx.cell;

import javafx.fxml.Initializable;

/**
 * FlowPane单元控制接口
 *
 */
public interface BrilezoFlowCellController<T> extends Initializable{
    public void initView(int index, T t, Object...objects);
}
