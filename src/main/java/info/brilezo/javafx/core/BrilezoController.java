/*
 * Base class for FXML controllers that gives them a lifecycle of hook methods and a static
 * registry. Construction registers the instance under its class name, and optionally under a given
 * name, so other code can find it with getController. FXMLLoader calls initialize, which runs
 * onCreate and then onControl. onComplete then runs onStart and onStartRepeat. Each onShow call
 * notifies every registered data observable before it runs onStartRepeat and onRepeat.
 */
package info.brilezo.javafx.core;

import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.javafx.database.BrilezoTableData;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

/**
 *
 * 基本的Controller基类，作用为便于Fxml和Java后台进行交互
 * 
 */

public abstract class BrilezoController implements Initializable {

    /**
     * Shared by all controllers; a newer instance of the same class replaces the older entry under
     * that key.
     */
    private final static HashMap<String, BrilezoController> controllerMap = new HashMap<>();//静态对象，用于获取模块列表
    protected URL location;
    private ResourceBundle resources;
    private String fxmlName;
    
    private String name;
    /**
     * Starts as true; this class never changes it apart from setFirst.
     */
    private boolean first;
    private ArrayList<BrilezoDataObservable<? extends BrilezoTableData>> tableObservables;

    public BrilezoController(){
        first = true;
        controllerMap.put(this.getClass().getName(), this);//新建则加载至列表
        tableObservables = new ArrayList<>();
    }
    
    public BrilezoController(String name){
        this();
        // The instance stays registered under its class name as well. The name field is not set
        // here.
        controllerMap.put(name, this);//新建则加载至列表
    }
    
    public String getFxmlName() {
        return fxmlName;
    }

    public void setFxmlName(String fxmlName) {
        this.fxmlName = fxmlName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    @SuppressWarnings("unchecked")
    public final static <E extends BrilezoController>E getController(String name){
        // The cast is unchecked, so the wrong type parameter only fails where the caller uses the
        // result.
        return (E)controllerMap.get(name);
    }
    
    @SuppressWarnings("unchecked")
    public final static <E extends BrilezoController>E getController(Class<E> controller){
        return (E)controllerMap.get(controller.getName());
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        this.location = location;
        this.resources = resources;
        onCreate();
        onControl();
    }
    
    public String getString(String key){
        // The resource getters need initialize to have run first, because resources is null until
        // then.
        return resources.getString(key);
    }
    
    public String[] getStringArray(String key){
        return resources.getStringArray(key);
    }
    
    public String getBaseBundleName(){
        return resources.getBaseBundleName();
    }
    
    public Locale getLocale(){
        return resources.getLocale();
    }
    
    public final void onComplete(){
        onStart();//完成初始化事件
        onStartRepeat();//模块显示事件
    }
    
    @SuppressWarnings("unchecked")
    public void onShow(){
        //用于显示模块时初始化数据
        for(BrilezoDataObservable obserable : tableObservables){
            // Observers are notified before the hooks run, so onStartRepeat and onRepeat run after
            // the data update.
            obserable.notifyObservers();
        }
        onStartRepeat();
        onRepeat();
    }
    
    public void onKeyPressed(String key){
        
    }

    protected void onCreate() {
        
    }
    protected void onControl() {
        
    }
    protected void onStart(){
        
    }
    protected void onStartRepeat(){
        
    }
    
    protected void onRepeat(){
        
    }
    
    public void addObservable(BrilezoDataObservable<? extends BrilezoTableData> obserable){
        tableObservables.add(obserable);
    }
    
    public BrilezoDataObservable<? extends BrilezoTableData> getObservable(int index){
        // Indexes follow the order in which addObservable was called.
        return tableObservables.get(index);
    }

}
