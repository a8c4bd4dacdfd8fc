/* Replacement for the maker's library com.weifrom.display, which is not available: the reading
 * callback of the serial scales. */
package com.weifrom.display;

import java.math.BigDecimal;

/**
 * One scale reading: weight in kg, unit price and total price. Called on the scale's own thread.
 */
public interface BrilezoScaleCallBack {

	void onCallBack(BigDecimal weight, BigDecimal unitPrice, BigDecimal totalPrice);
}
