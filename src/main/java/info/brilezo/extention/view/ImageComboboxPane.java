/*
 * Pane overlaying an icon on the left of a combobox that fills the pane, with clicks on the icon
 * opening the dropdown.
 */
package info.brilezo.extention.view;

import info.brilezo.javafx.manager.BrilezoResourcesManager;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class ImageComboboxPane<E> extends AnchorPane {
	private ImageView imageView;
	private ComboBox<E> combobox;
	
	public ImageComboboxPane() {
		getStylesheets().add(BrilezoResourcesManager.getInstance().getDataCssURL("image_combobox").toExternalForm());
		getStyleClass().add("image-combobox");
		
		imageView = new ImageView();
		combobox = new ComboBox<E>();
		
		imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("login_id_icon.png"));
		
		// The image is added after the combobox, so it is drawn on top of it and receives the
		// clicks.
		getChildren().add(combobox);
		getChildren().add(imageView);
		
		combobox.getStyleClass().add("combobox");

		setBottomAnchor(combobox, 0.0);
		setLeftAnchor(combobox, 0.0);
		setRightAnchor(combobox, 0.0);
		setTopAnchor(combobox, 0.0);
		
		setBottomAnchor(imageView, 10.0);
		setLeftAnchor(imageView, 10.0);
		setTopAnchor(imageView, 10.0);
		
		// The 35 extra pixels of left padding keep the combobox text clear of the icon. The
		// padding is computed from the pane's padding at construction and is not recomputed later.
		combobox.setPadding(new Insets(getPadding().getTop(), getPadding().getRight(),
				getPadding().getBottom(), getPadding().getLeft() + 35));
		
		imageView.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
				combobox.show();
			}
			
		});
	}

	public ComboBox<E> getCombobox() {
		return combobox;
	}

	public void setCombobox(ComboBox<E> combobox) {
		this.combobox = combobox;
	}
	
}
