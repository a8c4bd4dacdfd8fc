/*
 * A ListView cell that loads its content once from an FXML file and reuses that node for each item
 * it is given. For every item, the node's controller, stored in the node's user data, receives the
 * item.
 */
package info.brilezo.javafx.cell;

import info.brilezo.javafx.core.BrilezoPaneBuilder;

import javafx.scene.Node;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

public class BrilezoListCell<T> extends ListCell<T>{
    private Node view;
    /**
     * Returns a cell factory for ListView.setCellFactory; each cell loads its own copy of the FXML
     * when it is created.
     */
    public static <T> Callback<ListView<T>, ListCell<T>> forListView(Class<T> dataClazz, String fxml) {
        return list -> {
            BrilezoListCell<T> fastListCell = new BrilezoListCell<>();
            fastListCell.createNode(fxml);
            return fastListCell;
        };
    }
    public BrilezoListCell(){
        view = null;
        this.getStyleClass().add("fast-list-cell");//添加自定义样式
    }
    
    protected void createNode(String fxml) {
        view = BrilezoPaneBuilder.createDefaultFastPaneBuilder(fxml).load();
    }
    
    @Override
    protected final void updateItem(T t, boolean empty) {
        super.updateItem(t, empty);
        // Empty rows drop the graphic so that a recycled cell shows no stale content.
        if (empty || t == null) {
            this.setText(null);
            this.setGraphic(null);
        } else {
            ((BrilezoListCellController<T>)view.getUserData()).initView(getIndex(), t, empty);
            this.setGraphic(view);
        }
    }

}
