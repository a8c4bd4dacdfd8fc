/*
 * Gathers int action codes as constants of one interface, so a class can use them by implementing
 * it or through the interface name. Every interface field is implicitly public, static and final,
 * and each initializer here is a constant expression, so the compiler copies the value into each
 * class that reads it; a changed number reaches that class only after it is recompiled. Most codes
 * are a group prefix times ten plus an offset, and some are plain literals. Across the whole
 * interface, no two constants share a value.
 */
package info.brilezo.extention.model;

public interface  SocketAction4Android
{
	/**
	 * ACTION_END is the only negative code, and ACTION_UPLOAD_EXCEPTION has the same value, 10, as
	 * the constant of the same name in SocketAction4Internet.
	 */
	public final int ACTION_END = -1;
	public final int ACTION_UPLOAD_EXCEPTION = 10;

	/**
	 * Prefix 100 gives 100 * 10 + 1 = 1001 through 1008; offsets up to 999 stay below 2000, where
	 * the next group begins.
	 */
	public final int ACTION_GET_SUBBRANCH = 100 * 10 + 1;
	public final int ACTION_GET_ACCOUNT = 100 * 10 + 2;
	public final int ACTION_GET_SUBBRANCH_SETTING = 100 * 10 + 3;
	public final int ACTION_GET_CASH_BOX = 100 * 10 + 4;
	public final int ACTION_GET_WORK_RECORD = 100 * 10 + 5;
	public final int ACTION_GET_ALL_STAFF_ACCOUNT = 100 * 10 + 6;
	public final int ACTION_GET_CLIENT_VERSION_CODE = 100 * 10 + 7;
	public final int ACTION_KITCHEN_LOGIN = 100 * 10 + 8;

	/**
	 * Prefix 200 yields 2001 to 2039, with offsets 24, 25 and 37 unassigned; an offset of 101
	 * would give 2101, which is already ACTION_OPEN_TABLE.
	 */
	public final int ACTION_GET_DICT_REASON = 200 * 10 + 1;
	public final int ACTION_GET_SUBBRANCH_FLOOR = 200 * 10 + 2;
	public final int ACTION_GET_SUBBRANCH_TABLE = 200 * 10 + 3;
	public final int ACTION_GET_PRODUCT_METHOD = 200 * 10 + 4;
	public final int ACTION_GET_PRODUCT_DATA = 200 * 10 + 5;
	public final int ACTION_GET_PRODUCT_CATEGORY = 200 * 10 + 6;
	public final int ACTION_GET_BUYER_ACCOUNT = 200 * 10 + 7;
	public final int ACTION_GET_PRODUCT_MAKE = 200 * 10 + 8;
	public final int ACTION_GET_MEMBER_INFO = 200 * 10 + 9;
	public final int ACTION_GET_ORDER_INFO = 200 * 10 + 10;
	public final int ACTION_GET_NOTIFY_INFO = 200 * 10 + 11;
	public final int ACTION_GET_TAKEOUT_ORDER = 200 * 10 + 12;
	public final int ACTION_GET_TRADE = 200 * 10 + 13;
	public final int ACTION_GET_TRADE_DETAIL = 200 * 10 + 14;
	public final int ACTION_GET_FAST_ORDER = 200 * 10 + 15;
	public final int ACTION_GET_PAY_MODEL = 200 * 10 + 16;
	public final int ACTION_GET_CURR_ORDER_DETAIL = 200 * 10 + 17;
	public final int ACTION_GET_MEMBER_ADDRESS = 200 * 10 + 18;
	public final int ACTION_GET_KITCHEN_ORDER = 200 * 10 + 19;
	public final int ACTION_GET_FAST_TABLE_ORDER = 200 * 10 + 20;
	public final int ACTION_GET_FAST_MODEL = 200 * 10 + 21;
	public final int ACTION_GET_DIALOG_CURR_ORDER_DETAIL = 200 * 10 + 22;
	public final int ACTION_GET_CHECKOUT_ORDER_DETAIL = 200 * 10 + 23;
	public final int ACTION_GET_STAFF_ACCOUNT = 200 * 10 + 26;
	public final int ACTION_GET_NOTICE = 200 * 10 + 27;
	public final int ACTION_GET_QUEUE_TABLE = 200*10 +28;
	public final int ACTION_GET_QUEUE_ORDER = 200*10 +29;
	public final int ACTION_GET_WORK_RECORDDATAS = 200 * 10 + 30;
	public final int ACTION_GET_ORDER_TRADE = 200 * 10 + 31;
	public final int ACTION_GET_ORDER_TRADE_DETAIL = 200 * 10 + 32;
	public final int ACTION_GET_ORDER_REFUND = 200 * 10 + 33;
	public final int ACTION_GET_PRINTERS = 200 * 10 + 34;
	public final int ACTION_GET_PRODUCT_PRICE = 200 * 10 + 35;
	public final int ACTION_GET_MARKET_DISCOUNT = 200 * 10 + 36;
	public final int ACTION_GET_CREDIT_USER = 200 * 10 + 38;
	public final int ACTION_GET_CREDIT_RECORD = 200 * 10 + 39;
	
	// PC app action
	public final int ACTION_GET_FAST_ORDER_PC = 2100*10 + 1 ;
	/**
	 * A four-digit prefix times ten gives five-digit codes, here 21001 to 21004, well away from
	 * the three-digit prefixes such as 210 (2101 and up); the 2200, 2300 and 2400 groups follow
	 * the same pattern.
	 */
	public final int ACTION_GET_FAST_ORDER_TRADE_PC = 2100 * 10+ 2 ;
	public final int ACTION_TAKEESLF_ORDER_DISH_PC = 2100*10+3;
	public final int ACTION_GET_TAKEESLF_ORDER_PC = 2100*10+4;
	
	/**
	 * 2200 * 10 + 1 = 22001, a different code from ACTION_SYNC_DICT_REASON at 220 * 10 + 1 = 2201,
	 * so dropping one zero from a prefix moves a code into another group.
	 */
	public final int ACTION_GET_QUEUE_ORDER_PC = 2200*10 +1;
	public final int ACTION_GET_QUEUE_ORDER_ALL_PC = 2200 *10 +2;
	public final int ACTION_START_QUEUE_PC = 2200 *10 +3;
	
	public final int ACTION_GET_MEMBER_LEVEL_PC = 2300 * 10+1;
	public final int ACTION_GET_MEMBER_WALLET_RECORD_PC = 2300 * 10+2;
	public final int ACTION_GET_MEMBER_RECHARGE_SETTING_PC = 2300 * 10+3;

	/**
	 * The 2400 group runs from 24001 to 24028, with 24008 and 24018 unassigned, and it also holds
	 * names without the _PC suffix such as ACTION_GET_PRINT_TEMPLATE, so the suffix does not mark
	 * group membership.
	 */
	public final int ACTION_GET_MARKET_SECOND_KILL_ACTIVITY_PC = 2400 * 10 + 1;
	public final int ACTION_GET_MARKET_SECOND_KILL_PRODUCT_PC = 2400 * 10 + 2;
	public final int ACTION_GET_MARKET_SECOND_KILL_RECORD_PC = 2400 * 10 + 3;
	public final int ACTION_GET_MARKET_LUCKY_DRAW_ACTIVITY_PC = 2400 * 10 + 4;
	public final int ACTION_GET_MARKET_LUCKY_DRAW_PRODUCT_PC = 2400 * 10 + 5;
	public final int ACTION_GET_MARKET_LUCKY_DRAW_RECORD_PC = 2400 * 10 + 6;
	public final int ACTION_GET_PRINT_TEMPLATE = 2400 * 10 + 7;
	public final int ACTION_UPDATE_ORDER_INFO = 2400 * 10 + 9;
	public final int ACTION_GET_RECHECKOUT_TRADE = 2400 * 10 + 10;
	public final int ACTION_EATIN_FIRST_RE_CHECKOUT = 2400*10+11;
	public final int ACTION_ORDER_DETAIL_OPERATE = 2400*10+12;
	public final int ACTION_ORDER_CHANGE_TABLE = 2400*10+13;
	public final int ACTION_QUERY_CREDITUSER = 2400*10+14;
	public final int ACTION_ADD_CREDITUSER = 2400*10+15;
	public final int ACTION_GET_EAT_SUBBRANCH_CASH_REGISTER_SETTING = 2400*10+16;
	public final int ACTION_SYNC_EAT_SUBBRANCH_CASH_REGISTER_SETTING = 2400*10+17;
	public final int ACTION_COMBINE_TABLE_ORDER_DISH = 2400*10+19;
	public final int ACTION_SYNC_MEMBER_LEVEL_PC= 2400*10+20;	
	public final int ACTION_UPDATE_CREDITUSER = 2400*10+21;
	public final int ACTION_MULTI_ON_DUTY = 2400*10+22;
	public final int ACTION_MULTI_OFF_DUTY = 2400*10+23;
	public final int ACTION_TAKESELF_ORDER_OPREATE = 2400*10+24;
	public final int ACTION_GET_ONDUTY_WORKRECORD_ID = 2400*10+25;
	public final int ACTION_SYNC_ONDUTY_WORKRECORD_ID = 2400*10+26;
	public final int ACTION_EATIN_FIRST_PRING_AGAIN = 2400*10+27;
	public final int ACTION_GET_COUPONS = 2400*10+28;
	
	/**
	 * Prefix 210 runs from 2101 to 2140 without gaps; because 214 * 10 + 1 = 2141 is
	 * ACTION_SHIFT_PRODUCT, the next offset here, 41, would repeat that code.
	 */
	public final int ACTION_OPEN_TABLE = 210*10 + 1;
	public final int ACTION_ORDER_DISH = 210*10 + 2;
	public final int ACTION_OPERATOR_COUPON = 210*10 + 3;
	public final int ACTION_OPERATOR_DISCOUNT = 210*10 + 4;
	public final int ACTION_OPERATOR_GIVE = 210*10 + 5;
	public final int ACTION_OPERATOR_HAND_UP = 210*10 + 6;
	public final int ACTION_OPERATOR_HAND_MARKING = 210*10 + 7;
	public final int ACTION_OPERATOR_PRINT_ORDER = 210*10 + 8;
	public final int ACTION_OPERATOR_REMIND = 210*10 + 9;
	public final int ACTION_TAKEOUT_ORDER_DISH = 210*10 + 10;
	public final int ACTION_CHANGE_PASSWORD = 210*10 + 11;
	public final int ACTION_MANAGE_STATUS = 210*10 + 12;
	public final int ACTION_MANAGE_COUPON = 210*10 + 13;
	public final int ACTION_MANAGE_DISCOUNT = 210*10 + 14;
	public final int ACTION_UPDATE_TAKEOUT_ORDER_STATUS = 210*10 + 15;
	public final int ACTION_CLEAR_TABLE = 210 * 10+16;
	public final int ACTION_CASH = 210 * 10+17;
	public final int ACTION_FAST_ORDER_DISH = 210*10 + 18;
	public final int ACTION_CREDIT = 210*10 + 19;
	public final int ACTION_UPDATE_FAST_ORDER_STATUS = 210*10 + 20;
	public final int ACTION_FAST_PRINT_ORDER = 210*10 + 21;
	public final int ACTION_MESSAGE_EXIT = 210*10 + 22;
	public final int ACTION_EAT_OPERATOR_RETURN = 210 * 10 +23;
	
	public final int ACTION_ADD_UPDATE_MEMBER = 210 * 10 + 24;
	public final int ACTION_TAKEOUT_ORDER_PRINT = 210 * 10 + 25;
	public final int ACTION_CLIENT_START_DUTY = 210 * 10 + 26;
	public final int ACTION_HAND_OVER = 210 * 10 + 27;
	public final int ACTION_NOT_DEAL = 210 * 10 + 28;
	public final int ACTION_OPEN_CASH_BOX = 210 * 10 + 29;
	public final int ACTION_MARK_DISH = 210 * 10 + 30;
	public final int ACTION_FAST_MARK_DISH = 210 * 10 + 31;
	public final int ACTION_FAST_OPERATOR_RETURN = 210 * 10 +32;
	public final int ACTION_MANAGE_RESET_PRODUCT = 210 * 10 +33;
	public final int ACTION_TABLE_OPERATION = 210*10+34;
	public final int ACTION_VALIDATE_PERMISSION = 210*10+35;
	public final int ACTION_DELIVERY_ORDER_DETAIL = 210*10+36;
	public final int ACTION_MAKE_NOTICE_READ = 210*10+37;
	
	public final int ACTION_CLEAR_SHARE_TABLE =210*10+38;
	public final int ACTION_START_QUEUE = 210*10+39;
	public final int ACTION_QUEUE = 210*10+40;
	
	/**
	 * Prefix 214 covers 2141 to 2148, and the plain literals that follow continue the same 21xx
	 * range from 2150, so a new code from 2149 to 2199 must be checked against both.
	 */
	public final int ACTION_SHIFT_PRODUCT = 214 * 10 + 1;
	public final int ACTION_FAST_CHANGE_TABLE = 214 * 10 + 2;
	public final int ACTION_RECHECK = 214*10 + 3;
	public final int ACTION_KITCHEN_PRESENTER = 214*10+4;
	public final int ACTION_SET_KITCHEN_PRESENTER = 214*10+5;
	public final int ACTION_CHANGE_KITCHEN_PRESENTER = 214*10+6;
	public final int ACTION_PRINT_QUEUE = 214*10 + 7;
	public final int ACTION_KITCHEN_TIME_OUT = 214 * 10 + 8;
	
	/**
	 * These are written as literals rather than prefix arithmetic; 2156, 2159, 2160, 2166 to 2169,
	 * 2171 and 2174 are unassigned.
	 */
	public final int ACTION_CLIENT_ONLINE_PAY = 2150;
	public final int ACTION_QUERY_ORDER = 2151;
	public final int ACTION_QUERY_ORDER_TRADE = 2152;
	public final int ACTION_QUERY_MEMBER_DATA = 2153;
	public final int ACTION_RE_CHECKOUT = 2154;
	public final int ACTION_CANCEL_PRE_CHECKOUT = 2155;
	public final int ACTION_WX_PAY_TIME_OUT = 2157;
	public final int ACTION_PRINT_PRE_CHECKOUT = 2158;
	
	public final int ACTION_OPERATOR_WEIGHT = 2161;
	public final int ACTION_QUERY_PAY_RECORDS = 2162;
	public final int ACTION_REFRESH_PAY_RECORD = 2163;
	public final int ACTION_RECORD_PAY_SUCCEED = 2164;
	public final int ACTION_OPERATOR_PRODUCT_PRICE = 2165;
	
	public final int ACTION_CLIENT_HYBRIDPAY = 2170;
	public final int ACTION_PRINT_PRODUCT_LABEL  = 2172;
	public final int ACTION_UPDATE_DATABESE = 2173;
	
	public final int ACTION_MEMBER_QUERY_BARCODE = 2175;
	
	/**
	 * Prefix 220 gives 2201 to 2244, just above the highest 21xx literal, 2175; offsets 29, 30,
	 * 35, 37 and 41 to 43 are unassigned.
	 */
	public final int ACTION_SYNC_DICT_REASON = 220 * 10 + 1;
	public final int ACTION_SYNC_SUBBRANCH_FLOOR = 220 * 10 + 2;
	public final int ACTION_SYNC_SUBBRANCH_TABLE = 220 * 10+ 3;
	public final int ACTION_SYNC_PRODUCT_METHOD = 220 * 10 + 4;
	public final int ACTION_SYNC_PRODUCT_DATA = 220 * 10 + 5;
	public final int ACTION_SYNC_PRODUCT_CATEGORY = 220 * 10+ 6;
	public final int ACTION_SYNC_BUYER_ACCOUNT = 220 * 10+ 7;
	public final int ACTION_SYNC_PRODUCT_MAKE = 220 * 10 + 8;
	public final int ACTION_SYNC_TAKEOUT_ORDER = 220 * 10+ 9;
	public final int ACTION_SYNC_FAST_ORDER = 220 * 10+ 10;
	public final int ACTION_SYNC_ORDER_TRADE_DATA = 220 * 10 + 11;
	public final int ACTION_SYNC_ORDER_INFO_DATA = 220 * 10 + 12;
	public final int ACTION_SYNC_ORDER_DETAIL_DATA = 220 * 10 + 13;
	public final int ACTION_SYNC_TRADE_DETAIL_DATA = 220 * 10 + 14;
	public final int ACTION_SYNC_ORDER_METHOD_DATA = 220 * 10 + 15;
	public final int ACTION_SYNC_ORDER_PROPERTY_DATA = 220 * 10 + 16;
	public final int ACTION_SYNC_WORK_RECORD = 220 * 10+ 17;
	public final int ACTION_SYNC_MEMBER_DATA = 220 * 10+ 18;
	public final int ACTION_SYNC_MEMBER_ADDRESS_DATA = 220 * 10+ 19;
	public final int ACTION_SYNC_SWITCH = 220 * 10+ 20;
	public final int ACTION_SYNC_CASH_BOX_DATA = 220 * 10+ 21;
	public final int ACTION_SYNC_NOTICE_DATA = 220 * 10+ 22;
	public final int ACTION_SYNC_QUEUE_ORDER_DATA = 220 * 10+ 23;
	public final int ACTION_SYNC_STAFF_ACCOUNT_DATA = 220 * 10+ 24;
	public final int ACTION_SYNC_ORDER_REFUND = 220 * 10+ 25;
	public final int ACTION_SYNC_WORK_RECORD_DETAIL = 220 * 10+ 26;
	public final int ACTION_SYNC_SUBBRANCH_SETTING_INFO = 220 * 10+ 27;
	public final int ACTION_SYNC_PRINTER_DEVICE = 220 * 10+ 28;
	public final int ACTION_SYNC_PAY_MODEL = 220 * 10+ 31;
	public final int ACTION_SYNC_REASON = 220 * 10+ 32;
	public final int ACTION_SYNC_PRODUCT_PRICE = 220 * 10+ 33;
	public final int ACTION_SYNC_MARKET_DISCOUNT = 220 * 10+ 34;
	
	public final int ACTION_SYNC_PRINT_TEMPLATE = 220 * 10+ 36;
	public final int ACTION_SYNC_RECHARGE_SETTING = 220 * 10+ 38;
	public final int ACTION_SYNC_CREDIT_USER = 220 * 10+ 39;
	public final int ACTION_SYNC_CREDIT_RECORD = 220 * 10+ 40;
	public final int ACTION_SYNC_COUPON = 220 * 10+ 44;
	
	/**
	 * The CLIENT_ codes are plain literals from 3001 to 3017 without gaps, and no prefix group
	 * shown here reaches into the 3000s.
	 */
	public final int CLIENT_GET_MEMBER_TIMELY = 3001;
	public final int CLIENT_MEMBER_RECHARGE_TIMELY = 3002;
	public final int CLIENT_UPDATE_MEMBER_TIMELY = 3003;
	public final int CLIENT_GET_MEMBER_WALLET_RECORD_TIMELY = 3004;
	public final int CLIENT_QUERY_MEMBER_COMSUE_TIMELY = 3005;
	public final int CLIENT_CANCEL_MEMBER_RECHARGE_RECORD = 3006;
	public final int CLIENT_LOAD_TAKEOUT_MEMBER = 3007;
	
	
	public final int CLIENT_MEMBER_ADD_ENTITY_CARD = 3008;
	public final int CLIENT_MEMBER_MERGE_ENTITY_CARD = 3009;
	public final int CLIENT_QUERY_MEMBER_EXACTLY = 3010;
	public final int CLIENT_MEMBER_PAY = 3011;
	public final int CLIENT_GET_CARD_INFO= 3012;
	public final int CLIENT_VERIFY_CARD= 3013;
	public final int CLIENT_CREDIT_CASH= 3014;
	public final int CLIENT_ADD_CREDIT_RECORD = 3015;
	public final int CLIENT_GET_ORDER_INFO = 3016;
	public final int CLIENT_GET_ORDER_COUNT = 3017;

	/**
	 * The MULTI_SHIFT_ codes open their own literal range at 4001 to 4003, which is clear of the
	 * five-digit 2xxxx codes.
	 */
	public final int MULTI_SHIFT_GET_WORKRECORD_DETAIL = 4001;
	public final int MULTI_SHIFT_GET_WORKRECORD_DETAIL_LAST_OR_NEXT = 4002;
	public final int MULTI_SHIFT_PRINT_PRODUCT_SALES = 4003;
}
