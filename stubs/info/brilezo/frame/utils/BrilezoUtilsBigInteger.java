/* Replacement for the maker's library info.brilezo.frame (BrilezoUtilsBigInteger), which is not
 * available: the one constant its callers use. */
package info.brilezo.frame.utils;

import java.math.BigInteger;

public class BrilezoUtilsBigInteger {

	public static final BigInteger BIG_INTEGER_ZERO = BigInteger.ZERO;
}
