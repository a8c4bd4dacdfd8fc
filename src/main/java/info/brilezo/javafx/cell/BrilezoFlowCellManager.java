/*
 * Fills a FlowPane with cells loaded from one FXML file and reuses them across refreshes. Each
 * loaded node is kept in tempNode in creation order, so a cache index matches the child position
 * the node was first added at. The node's controller comes from the node's user data, which
 * BrilezoPaneBuilder.load sets, and receives the item through initView. clear empties the pane but
 * keeps the cache, so later addData calls reuse the cached nodes before loading new ones.
 */
package info.brilezo.javafx.cell;

import info.brilezo.javafx.core.BrilezoPaneBuilder;

import java.util.ArrayList;
import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

public class BrilezoFlowCellManager<T>{
    /**
     * Every node ever loaded, in creation order; it is never shrunk, so nodes survive clear().
     */
    private ArrayList<Node> tempNode;
    private FlowPane pane;
    private String fxml;
    private EventHandler<MouseEvent> onMouseClicked = null;
    public BrilezoFlowCellManager(FlowPane pane,String fxml,EventHandler<MouseEvent> onMouseClicked){
        this(pane, fxml);
        this.onMouseClicked = onMouseClicked;
    }
    
    public BrilezoFlowCellManager(FlowPane pane,String fxml){
        this.pane = pane;
        this.fxml = fxml;
        this.tempNode = new ArrayList<>();
    }
    
    /**
     * For example, if the pane holds 5 cells and 3 items arrive, cells 0–2 are refreshed and
     * shown, and cells 3–4 are hidden and unmanaged so the layout leaves no gap for them.
     */
    public void setDatas(ArrayList<T> datas) {
        if(datas != null) {
            for(T t : datas) {
                initData(t, datas.indexOf(t));
            }
            
            if(datas.size() < pane.getChildren().size()) {
                for(int i = datas.size(); i < pane.getChildren().size(); i ++) {
                    // Hiding alone would still reserve space, so the cell is also set unmanaged.
                    pane.getChildren().get(i).setVisible(false);
                    pane.getChildren().get(i).setManaged(false);
                }
            }
        }
    }
    
    public void setDatas(List<T> datas) {
        if(datas != null) {
            for(T t : datas) {
                initData(t, datas.indexOf(t));
            }
            
            if(datas.size() < pane.getChildren().size()) {
                for(int i = datas.size(); i < pane.getChildren().size(); i ++) {
                    pane.getChildren().get(i).setVisible(false);
                    pane.getChildren().get(i).setManaged(false);
                }
            }
        }
    }
    
    /**
     * Appends one cell after the current children, taking the cached node at that position if one
     * exists (for example after clear()), otherwise loading a new node. A null item adds nothing
     * and returns null.
     */
    public BrilezoFlowCellController<T> addData(T t, Object...objects){
        BrilezoFlowCellController<T> controller = null;
        if(t != null) {
            Node view = null;
            if(pane.getChildren().size() < tempNode.size()){
                view = tempNode.get(pane.getChildren().size());
            }else{
                view = BrilezoPaneBuilder.createDefaultFastPaneBuilder(fxml).load();
                if(onMouseClicked != null){
                    view.setOnMouseClicked(onMouseClicked);
                }
                tempNode.add(view);
            }
            pane.getChildren().add(view);
            // The cast requires the FXML's controller to implement BrilezoFlowCellController.
            controller = (BrilezoFlowCellController<T>)view.getUserData();
            controller.initView(tempNode.indexOf(view), t, objects);
        }
        return controller;
    }
    
    /**
     * Fills the cell at a fixed cache index: an existing node is re-shown if it was hidden, and an
     * index past the cache loads a node and appends it to both the cache and the pane. A null item
     * changes nothing and returns null.
     */
    public BrilezoFlowCellController<T> initData(T t, int index, Object...objects){
        BrilezoFlowCellController<T> controller = null;
        if(t != null) {
            Node view = null;
            if(index < tempNode.size()){
                view = tempNode.get(index);
                if(!view.isVisible()) {
                    view.setVisible(true);
                    view.setManaged(true);
                }
            }else{
                view = BrilezoPaneBuilder.createDefaultFastPaneBuilder(fxml).load();
                if(onMouseClicked != null){
                    view.setOnMouseClicked(onMouseClicked);
                }
                tempNode.add(view);
                pane.getChildren().add(view);
            }
            controller = (BrilezoFlowCellController<T>)view.getUserData();
            controller.initView(tempNode.indexOf(view), t, objects);
        }
        return controller;
    }
    
    public final void clear(){
        pane.getChildren().clear();
    }

}
