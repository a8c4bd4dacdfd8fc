package info.brilezo.extention.controller.main;

import info.brilezo.javafx.core.BrilezoController;

/**
 * 基础控制器类
 */
public class BaseController extends BrilezoController {
    
    /**
     * 刷新操作
     */
    public void onFresh() {
        
    }
}
