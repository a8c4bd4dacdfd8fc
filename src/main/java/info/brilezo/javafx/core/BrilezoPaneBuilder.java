/*
 * Wraps an FXMLLoader that locates the FXML by resource name with the default resource bundle, and
 * styles the loaded tree. load stores the controller as the root's user data, which the cell
 * classes read back. It then applies stylesheets keyed by the FXML name, first for the screen size
 * and then for the app style. The same is done for "application" when an attached stylesheet
 * mentions it.
 */
package info.brilezo.javafx.core;

import info.brilezo.frame.utils.BrilezoUtilsResources;
import info.brilezo.javafx.manager.BrilezoAppManager;
import info.brilezo.javafx.manager.BrilezoPaneManager;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;

public class BrilezoPaneBuilder {
    private FXMLLoader fxmlLoader;
    private String fxmlName;
    
    private BrilezoPaneBuilder(String dataFxmlUrl){      
        fxmlLoader = new FXMLLoader(BrilezoResourcesManager.getInstance().getDataFxmlURL(dataFxmlUrl), BrilezoUtilsResources.getInstance().getDefaultResourceBundle());
        fxmlName = dataFxmlUrl;
    } 
    
    private BrilezoPaneBuilder(String dataFxmlUrl,Node root){      
        fxmlLoader = new FXMLLoader(BrilezoResourcesManager.getInstance().getDataFxmlURL(dataFxmlUrl), BrilezoUtilsResources.getInstance().getDefaultResourceBundle());
        // Setting a root is needed for FXML files that use fx:root instead of creating their own
        // top-level node.
        fxmlLoader.setRoot(root);
        fxmlName = dataFxmlUrl;
    } 
    
    /**
     * The controller must be set before load(), because FXMLLoader binds it during loading.
     */
    public BrilezoPaneBuilder setController(Object controller){
        fxmlLoader.setController(controller);
        return this;
    }
    
    public Initializable getController(){
        return fxmlLoader.getController();
    }
    
    
    /**
     * Returns null if the FXML cannot be read.
     */
    public Parent load(){
        try{
            Parent parent = fxmlLoader.load();
            parent.setUserData(getController());//控制器传递
            // The screen-size key is built from the truncated width and height; for example,
            // 1920.0 by 1080.0 gives "s1920x1080".
            BrilezoPaneManager.initCss(fxmlName, String.format("s%dx%d", Double.valueOf(BrilezoAppManager.getScreenWidth()).intValue(),Double.valueOf(BrilezoAppManager.getScreenHeight()).intValue()), parent);
            BrilezoPaneManager.initCss(fxmlName, BrilezoAppManager.STYTLE, parent);
            for(String css : parent.getStylesheets()){
                // Any stylesheet URL containing "application" causes the application-level size
                // and style sheets to be applied to this root too.
                if(css.contains("application")){
                    BrilezoPaneManager.initCss("application", String.format("s%dx%d", Double.valueOf(BrilezoAppManager.getScreenWidth()).intValue(),Double.valueOf(BrilezoAppManager.getScreenHeight()).intValue()), parent);
                    BrilezoPaneManager.initCss("application", BrilezoAppManager.STYTLE, parent);
                }
            }
            return parent;
        }catch(IOException e){
            e.printStackTrace();
            return null;
        }
    }
    
    public static BrilezoPaneBuilder createDefaultFastPaneBuilder(String dataFxmlUrl,Node root){
        return new BrilezoPaneBuilder(dataFxmlUrl, root);
    }
    
    public static BrilezoPaneBuilder createDefaultFastPaneBuilder(String dataFxmlUrl){
        return new BrilezoPaneBuilder(dataFxmlUrl);
    }
}
