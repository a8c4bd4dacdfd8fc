/* Replacement for the maker's library info.brilezo.frame (BrilezoUtilsArray), which is not
 * available: joins two byte arrays. */
package info.brilezo.frame.utils;

public class BrilezoUtilsArray {

	/** A new array holding first followed by second. */
	public static byte[] combineArray(byte[] first, byte[] second) {
		byte[] result = new byte[first.length + second.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}
}
