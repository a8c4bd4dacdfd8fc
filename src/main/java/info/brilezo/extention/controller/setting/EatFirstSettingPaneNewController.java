/*
 * Builds a pager for the first-eat settings from a row of dot indicators, left and right arrow
 * areas, and a centre slot in rootPane that receives the view loaded by CateAppManager.changePane.
 * onCreate makes one 16x16 dot per pane and shows the arrows only when there is more than one dot.
 * onStartRepeat resets to position 0, loads the view and highlights the first dot. onControl wires
 * the dots and arrows to load a view, update position and re-highlight. position is shared state
 * that the arrows read and every handler writes; ivDatas must be filled by onCreate before the
 * other two run.
 */
package info.brilezo.extention.controller.setting;

import info.brilezo.extention.controller.setting.pane.EatFirstSettingPaneView1Controller;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.util.ArrayList;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class EatFirstSettingPaneNewController extends BrilezoController
{
    public static String PANE_NAME = "setting/eat_first_setting_pane_new";

    @FXML
    private BorderPane rootPane;

    /**
     * Cached in onCreate; every handler below uses it, so they depend on onCreate having run.
     */
    private CateAppManager cateAM;
    @FXML
    private HBox hboxRadioButton;
    @FXML
    private VBox vboxLeft, vboxRight;

    /**
     * panes sets how many dots are built; with 1 there is a single dot and the arrows stay hidden.
     * position is the index of the highlighted dot.
     */
    private int panes = 1, position = 0;
    private ArrayList<ImageView> ivDatas;

    @Override
    protected void onCreate()
    {
        cateAM = CateAppManager.getInstance();

        ivDatas = new ArrayList<>();
        // Clearing first keeps the dot row and the list from doubling up if onCreate runs again on
        // the same nodes.
        hboxRadioButton.getChildren().clear();
        ivDatas.clear();

        for(int i = 0; i < panes; i++)
        {
            ImageView imageView = new ImageView();
            imageView.setFitHeight(16);
            imageView.setFitWidth(16);
            imageView.setCursor(Cursor.HAND);
            imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));

            hboxRadioButton.getChildren().add(imageView);

            ivDatas.add(imageView);
        }

        // Arrows appear only with two or more dots; for example, panes = 1 leaves one child and
        // hides both arrows.
        if(hboxRadioButton.getChildren().size() > 1)
        {
            vboxLeft.setVisible(true);
            vboxRight.setVisible(true);
        }
        else
        {
            vboxLeft.setVisible(false);
            vboxRight.setVisible(false);
        }
    }

    @Override
    protected void onStartRepeat()
    {
        position = 0;

        cateAM.changePane(EatFirstSettingPaneView1Controller.PANE_NAME, (Node child) ->
        {
            rootPane.setCenter(child);
        });

        // The identity comparison gives the first dot the focus image and resets all the others,
        // so after a reset exactly one dot is highlighted.
        if(ivDatas.size() > 0)
        {
            for(ImageView imageView : ivDatas)
            {
                if(imageView == ivDatas.get(0))
                    imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
                else
                    imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
            }
        }
    }

    @Override
    protected void onControl()
    {
        for(int i = 0; i < hboxRadioButton.getChildren().size(); i++)
        {
            // index is copied into an effectively final local so each anonymous handler captures
            // its own dot's number rather than the loop counter.
            int index = i;
            hboxRadioButton.getChildren().get(i).setOnMouseClicked(new EventHandler<Event>()
            {
                @Override
                public void handle(Event event)
                {
                    // Both listed indexes load the same view into the centre; any other index
                    // loads nothing but still moves position and the highlight.
                    switch(index)
                    {
                        case 0 :  cateAM.changePane(EatFirstSettingPaneView1Controller.PANE_NAME, (Node child) ->{ rootPane.setCenter(child); }); break;
                        case 1 :  cateAM.changePane(EatFirstSettingPaneView1Controller.PANE_NAME, (Node child) ->{ rootPane.setCenter(child); }); break;
                        default: break;
                    }

                    position = index;

                    // The size check keeps ivDatas.get(index) in range when the row holds more
                    // children than the list.
                    if(ivDatas.size() > index)
                    {
                        for(ImageView imageView : ivDatas)
                        {
                            if(imageView == ivDatas.get(index))
                                imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
                            else
                                imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
                        }
                    }
                }
            });
        }

        vboxLeft.setOnMouseClicked(new EventHandler<Event>()
        {
            @Override
            public void handle(Event event)
            {
                // The arrow toggles position between 0 and 1; from any other value it loads
                // nothing, and position stays as it was.
                if(position == 0)
                {
                    cateAM.changePane(EatFirstSettingPaneView1Controller.PANE_NAME, (Node child) ->{ rootPane.setCenter(child); });
                    position = 1;
                }
                else if(position == 1)
                {
                    cateAM.changePane(EatFirstSettingPaneView1Controller.PANE_NAME, (Node child) ->{ rootPane.setCenter(child); });
                    position = 0;
                }

                // With panes = 1, a click moves position from 0 to 1, the size check fails and the
                // old highlight stays; the next click returns to 0 and re-highlights the first
                // dot.
                if(ivDatas.size() > position)
                {
                    for(ImageView imageView : ivDatas)
                    {
                        if(imageView == ivDatas.get(position))
                            imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
                        else
                            imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
                    }
                }
            }
        });

        // Behaves exactly like the left arrow: with only two positions, stepping back and stepping
        // forward reach the same index.
        vboxRight.setOnMouseClicked(new EventHandler<Event>()
        {
            @Override
            public void handle(Event event)
            {
                if(position == 0)
                {
                    cateAM.changePane(EatFirstSettingPaneView1Controller.PANE_NAME, (Node child) ->{ rootPane.setCenter(child); });
                    position = 1;
                }
                else if(position == 1)
                {
                    cateAM.changePane(EatFirstSettingPaneView1Controller.PANE_NAME, (Node child) ->{ rootPane.setCenter(child); });
                    position = 0;
                }

                if(ivDatas.size() > position)
                {
                    for(ImageView imageView : ivDatas)
                    {
                        if(imageView == ivDatas.get(position))
                            imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
                        else
                            imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
                    }
                }
            }
        });
    }

    /**
     * FXML back action that returns to the main pane; position is left as it is until
     * onStartRepeat resets it.
     */
    @FXML
    public void onBack()
    {
        CateAppManager.getInstance().go2MainPane();
    }
}
