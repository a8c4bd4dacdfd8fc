package info.brilezo.javafx.screen;

/**
 * Width and height of one screen, as reported to an AnyResolutionListener.
 */
public class BrilezoScreenSize {

	/**
	 * Final fields, so a size handed to a listener cannot change afterwards.
	 */
	private final double width;
	private final double height;

	public BrilezoScreenSize(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}
}
