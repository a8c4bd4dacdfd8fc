/*
 * Declares a second set of int action codes as interface constants, built the same way, as a
 * prefix times ten plus an offset or as plain literals. The values are independent of
 * SocketAction4Android: ACTION_GET_SUBBRANCH is 1003 here but 1001 there, and
 * ACTION_SYNC_PRODUCT_CATEGORY is 4008 here but 2206 there, so a code must be read with the
 * interface it came from. As in any interface, the fields are implicitly static compile-time
 * constants copied into the classes that use them. No two constants here share a value.
 */
package info.brilezo.extention.model;

public interface SocketAction4Internet
{

	/**
	 * The low codes 9 to 12 are literals; 10 matches ACTION_UPLOAD_EXCEPTION in the Android set.
	 */
	public final int ACTION_UPDATE_PROGRAM = 9;
	public final int ACTION_UPLOAD_EXCEPTION = 10;
	public final int ACTION_ORDER_REFUND_DATA = 11;

	public final int ACTION_WX_PAY = 12;

	/**
	 * Prefix 100 yields codes from 1001 to 1053, but the prefix 102 group lands in the same
	 * thousand, since 102 * 10 + 0 = 1020 and 102 * 10 + 25 = 1045; a new 100 * 10 offset of 20 to
	 * 25, 33, 35 or 38 to 45 would repeat a 102 code.
	 */
	public final int ACTION_REGISTER = 100 * 10 + 1;
	public final int ACTION_GET_SUBBRANCH = 100 * 10 + 3;
	public final int ACTION_GET_SUBBRANCH_SETTING = 100 * 10 + 4;
	public final int ACTION_GET_SUBBRANCH_MODULES = 100 * 10 + 5;
	public final int ACTION_GET_SUBBRANCH_FLOOR = 100 * 10 + 6;
	public final int ACTION_GET_SUBBRANCH_TABLE = 100 * 10 + 7;
	public final int ACTION_GET_SUBBRANCH_CASHBOX = 100 * 10 + 36;

	/**
	 * 102 * 10 + 4 = 1024, which falls between the prefix-100 codes 1019 and 1026.
	 */
	public final int ACTION_GET_MEMBER_INFORMATION = 102 * 10 + 4;
	public final int ACTION_GET_MEMBER_ADDRESS = 102 * 10 + 5;
	public final int ACTION_GET_MEMBER_LEVEL = 102* 10 + 19;
	public final int ACTION_GET_MEMBER_WALLET_RECORD = 102* 10 + 20;
	public final int ACTION_GET_MEMBER_RECHARGE_SETTING = 102* 10 + 21;

	public final int ACTION_GET_PAY_METHOD  = 102 * 10 + 0;
	public final int ACTION_GET_DICT_REASON = 102 * 10 + 1;
	public final int ACTION_GET_BUYER_LIST = 102 * 10 + 2;
	public final int ACTION_GET_NOTIFY_LIST = 102 * 10 + 3;
	public final int ACTION_GET_NOTICE_DATA = 102*10+25;

	public final int ACTION_GET_STAFF_ACCOUNT = 102 * 10 + 13;
	public final int ACTION_GET_WORK_RECORD = 102 * 10 + 15;
	public final int ACTION_GET_WORK_TIME = 102 * 10 + 18;

	public final int ACTION_GET_QUEUE_SETTING = 102*10 + 22;
	public final int ACTION_GET_QUEUE_TABLE = 102*10 + 23;
	public final int ACTION_GET_QUEUE_ORDER = 102*10 + 24;

	public final int ACTION_GET_PRODUCT_MAKE = 100 * 10 + 8;
	public final int ACTION_GET_PRODUCT_CATEGORY = 100 * 10 + 9;
	public final int ACTION_GET_PRODUCT_DATA = 100 * 10 + 10;

	public final int ACTION_GET_PRODUCT_METHOD = 100 * 10 + 13;

	public final int ACTION_GET_PRINTER_LIST = 100 * 10 + 16;
	public final int ACTION_GET_PRINTER_TEMPLATE = 100 * 10 + 17;
	public final int ACTION_GET_PRINTER_SWITCH = 100 * 10 + 18;
	public final int ACTION_GET_PRINTER_SETTING = 100 * 10 + 19;

	public final int ACTION_GET_ORDER_INFORMATION = 100 * 10 + 26;
	public final int ACTION_GET_ORDER_DETAIL = 100 * 10 + 27;
	public final int ACTION_GET_ORDER_DETAIL_PROPERTY = 100 * 10 + 28;
	public final int ACTION_GET_ORDER_DETAIL_METHOD = 100 * 10 + 29;
	public final int ACTION_GET_ORDER_ADDRESS = 100 * 10 + 30;
	public final int ACTION_GET_ORDER_TRADE = 100 * 10 + 31;
	public final int ACTION_GET_ORDER_TRADE_DETAIL = 100 * 10 + 32;
	public final int ACTION_GET_ORDER_REFUND = 100 * 10 + 37;
	/**
	 * 100 * 10 + 14 = 1014 is listed with the order codes but sits numerically beside
	 * ACTION_GET_PRODUCT_METHOD at 1013.
	 */
	public final int ACTION_GET_ORDER_TIME = 100*10+14;

	public final int ACTION_GET_WORK_RECORD_DETAIL = 100 * 10 + 47;

	public final int ACTION_GET_MARKET_SECOND_KILL_ACTIVITY = 100 * 10 + 48;
	public final int ACTION_GET_MARKET_SECOND_KILL_PRODUCT = 100 * 10 + 49;
	public final int ACTION_GET_MARKET_SECOND_KILL_RECORD = 100 * 10 + 50;
	public final int ACTION_GET_MARKET_LUCKY_DRAW_ACTIVITY = 100 * 10 + 51;
	public final int ACTION_GET_MARKET_LUCKY_DRAW_PRODUCT = 100 * 10 + 52;
	public final int ACTION_GET_MARKET_LUCKY_DRAW_RECORD = 100 * 10 + 53;

	/**
	 * Prefix 200 runs from 2001 to 2024 without gaps, and these numbers also appear in the Android
	 * set under other names, such as ACTION_GET_DICT_REASON at 2001.
	 */
	public final int ACTION_UPLOAD_ORDER_INFO_DATA = 200 * 10 + 1;
	public final int ACTION_UPLOAD_ORDER_DETAIL_DATA = 200 * 10 + 2;
	public final int ACTION_UPLOAD_ORDER_METHOD_DATA = 200 * 10 + 3;
	public final int ACTION_UPLOAD_ORDER_PROPERTY_DATA = 200 * 10 + 4;
	public final int ACTION_UPLOAD_ORDER_TRADE_DATA = 200 * 10 + 5;
	public final int ACTION_UPLOAD_ORDER_TRADE_DETAIL_DATA = 200 * 10 + 6;
	public final int ACTION_UPLOAD_SUBBRANCH_TABLE = 200 * 10 + 7;
	public final int ACTION_UPLOAD_WORK_RECORD = 200 * 10 + 8;
	public final int ACTION_UPLOAD_PRODUCT = 200 * 10 + 9;
	public final int ACTION_UPLOAD_BUYER_RECORD = 200 * 10 + 10;
	public final int ACTION_UPLOAD_ORDER_REFUND = 200 * 10 + 11;
	public final int ACTION_UPLOAD_WORK_TIME = 200 * 10 + 12;
	public final int ACTION_UPLOAD_MEMBER_WALLET = 200 * 10 + 13;
	public final int ACTION_UPLOAD_MEMBER_INFORMATION = 200 * 10 + 14;
	public final int ACTION_UPLOAD_SUBBRANCH_CASHBOX = 200 * 10 + 15;
	public final int ACTION_UPLOAD_SUBBRANCH_SETTING = 200 * 10 + 16;

	public final int ACTION_UPLOAD_QUEUE_ORDER = 200 * 10 + 17;
	public final int ACTION_UPLOAD_APP_NOTICE = 200 * 10 + 18;
	public final int ACTION_UPLOAD_ORDER_RECEIPT = 200 * 10 + 19;
	public final int ACTION_UPLOAD_WORK_RECORD_DETAIL = 200 * 10 + 20;
	public final int ACTION_UPLOAD_PRINTER_DEVICE = 200 * 10 + 21;

	public final int ACTION_UPLOAD_MARKET_SECOND_KILL_RECORD = 200 * 10 + 22;
	public final int ACTION_UPLOAD_MARKET_KILL_PRODUCT = 200 * 10 + 23;
	public final int ACTION_UPLOAD_MARKET_LUCKY_DRAW_RECORD = 200 * 10 + 24;
	
	/**
	 * Prefix 400 gives 4001 to 4037, with 4004 to 4007, 4010, 4013, 4029 and 4030 unassigned; it
	 * also holds ACTION_UPLOAD_ codes from 4028 on, so the UPLOAD and SYNC name prefixes do not
	 * line up with the 200 and 400 groups.
	 */
	public final int ACTION_SYNC_WX_ORDER = 400 * 10 + 1;
	public final int ACTION_SYNC_WX_TRADE = 400 * 10 + 2;
	public final int ACTION_SYNC_PRODUCT = 400 * 10 + 3;
	public final int ACTION_SYNC_PRODUCT_CATEGORY = 400*10 + 8;
	public final int ACTION_SYNC_PRODUCT_MAKE = 400*10 + 9;
	public final int ACTION_SYNC_PRODUCT_METHOD = 400* 10 + 11;
	public final int ACTION_SYNC_PRINT_DEVICE = 400* 10 + 12;
	public final int ACTION_SYNC_PRINT_SWITCH = 400* 10 + 14;
	public final int ACTION_SYNC_PRINT_SETTING = 400* 10 + 15;
	public final int ACTION_SYNC_SUBBRANCH_TABLE = 400* 10 + 16;
	public final int ACTION_SYNC_SUBBRANCH_FLOOR = 400*10 +17;
	public final int ACTION_SYNC_REASON = 400* 10 + 18;
	public final int ACTION_SYNC_ACCOUNT = 400 * 10 + 19;
	public final int ACTION_SYNC_ORDER_REFUND = 400 * 10 + 20;
	public final int ACTION_SYNC_NOTICE = 400 * 10 + 21;
	public final int ACTION_SYNC_QUEUE_TABLE = 400 * 10 + 22;
	
	public final int ACTION_SYNC_PAY_MODEL  = 400 * 10 + 23;
	public final int ACTION_SYNC_QUEUE_ORDER = 400*10 + 24;
	public final int ACTION_SYNC_MEMBER_INFO = 400* 10 + 25;
	public final int ACTION_SYNC_SUBBRANCH_INFO = 400 * 10 + 26;
	public final int ACTION_SYNC_SUBBRANCH_SETTING_INFO = 400 * 10 + 27;
	public final int ACTION_UPLOAD_DATABASE = 400* 10 + 28;
	public final int ACTION_UPLOAD_PRINT_CACHE = 400* 10 + 31;
	public final int ACTION_UPLOAD_LUCKY_DRAW_ACTIVITY = 400* 10 + 32;
	public final int ACTION_UPLOAD_LUCKY_DRAW_PRODUCT = 400* 10 + 33;
	public final int ACTION_UPLOAD_LUCKY_DRAW_RECORD = 400* 10 + 34;

	public final int ACTION_UPLOAD_SECOND_KILL_ACTIVITY = 400* 10 + 35;
	public final int ACTION_UPLOAD_SECOND_KILL_PRODUCT = 400* 10 + 36;
	public final int ACTION_UPLOAD_SECOND_KILL_RECORD = 400* 10 + 37;

}
