/*
 * Gathers the shared constants in one interface: network ports and server endpoints, keys for
 * stored settings and permissions, payment and price-type strings, numeric status and type codes,
 * and arrays of display labels and JavaFX style strings. Fields of an interface are implicitly
 * public static final, and most of these are compile-time constants, which are copied into the
 * code that uses them, so changing one means recompiling its users. URL_GET_SERVER_IP and HOUR are
 * not constants. They are computed when the interface first initializes, the first by reading the
 * launcher configuration through CateXmlConfig and the second through createHourTable. Reading a
 * constant alone does not trigger that initialization. Several label and style arrays are ordered
 * so that a status code can act as the index into them.
 */
package info.brilezo.extention.model;

import info.brilezo.extention.utils.CateXmlConfig;

/**
 * 程序配置类
 */

public interface ApplicationConfig {

    // 服务器配置 *********************  服务器配置  ********************

    int INTERNET_SERVER_PORT = 10086;         // 外网服务器端口监听

    /**
     * Compile-time int, so callers get 23688 copied in. SERVER_SOCKET_PORT further down holds the
     * same number but is a separate field, so changing one leaves the other as it was.
     */
    int ANDROID_SERVER_PORT = 23688;         // APP服务器端口监听

    /**
     * One below ANDROID_SERVER_PORT (23687 against 23688). The two are separate fields, so moving
     * either port does not move the other.
     */
    int ANDROID_BROADCAST_PORT = 23687;         // APP服务器端口监听

    /**
     * Base for UPDATE_WEB_STRING and the upload URLs, which append paths that already begin with
     * "/". Keep this value without a trailing slash, or the joined address gets a double slash.
     */
    String SERVER_URL = "http://pos-server.example";          // 服务器地址

    /**
     * String.format is not a compile-time constant expression, so this value is computed when the
     * interface initializes rather than copied into callers. Its host is the launcher.xml setting
     * serverUrl, or SERVER_URL when that is missing, e.g. SERVER_URL + "/Front/App/getLanServerIp".
     */
    String URL_GET_SERVER_IP = String.format("%s%s", CateXmlConfig.getLauncher().getString("serverUrl", SERVER_URL), "/Front/App/getLanServerIp");
    /**
     * Built with + from two literals, so unlike URL_GET_SERVER_IP this is a compile-time constant
     * inlined into callers. It always uses SERVER_URL, and the launcher serverUrl setting has no
     * effect on it.
     */
    String UPDATE_WEB_STRING = SERVER_URL + "/Front/App/update";                                    // 更新服务器地址
    /**
     * Same rule as UPDATE_WEB_STRING: fixed at compile time from SERVER_URL plus the path.
     */
    String UPLOAD_DATABASE_FILE = SERVER_URL + "/Front/App/uploadPadDb";                            // 上传压缩后的sqlite数据库文件
    String UPLOAD_PRINT_CACHE_FILE = SERVER_URL + "/Front/App/uploadPrint";                         // 上传未打印的缓存函数
    /**
     * A String.format pattern with three %s slots, filled in order with subbranch id, app id and
     * queue id. For example, 12, "a1" and 5 give a path ending /subbranchId/12/appId/a1/queueId/5.
     * The host is written out here rather than taken from SERVER_URL.
     */
    String QUEUE_URL = "http://pos-server.example/Mobile/Queue/bindingQrcode/subbranchId/%s/appId/%s/queueId/%s";       // 扫码排队
    /**
     * Key under which the socket server IP is stored, not the IP itself. The SP_ constants that
     * follow are likewise key names.
     */
    String SOCKET_IP = "serverIp";          // socket服务器ip
    String SP_APP_ID = "appId";              // 砝码支付appId
    String SP_APP_SECRET = "appSecret";      // 砝码支付密钥
    String SP_SUBBRANCH_9_NUMBER = "subbranch10Number";  // 分店9位编号
    String SOCKET_TAG = "cate";

    /**
     * Key names for the stored last download and upload times. The times themselves are not held
     * here.
     */
    String SP_DOWNLOAD_TIME = "downloadTime";         // 最后一次下载时间
    String SP_UPLOAD_TIME = "uploadTime";            // 最后一次上传时间
    String SP_FIRST_OPEN_APP = "firstOpenApp";          // 第一次打开app

    String SP_USERNAME_INDEX = "usernameIndex";
    String SP_PASSWORD = "password";


    // 模块开放情况 *********************  模块开放情况  ********************
    String MODULE_EAT_IN = "eatIn";                             // 堂食开放情况
    String MODULE_SELF_TAKE = "selfTake";                       // 自助点餐开放情况
    String MODULE_TAKE_OUT = "takeOut";                         // 外卖开放情况
    String MODULE_BOOK = "book";                                // 预定开放情况
    /**
     * Shares the string "member" with PRICE_TYPE_KEY_MEMBER, as MODULE_CREDIT shares "credit" with
     * PAY_TYPE_CREDIT. A bare string therefore does not tell which key set it came from.
     */
    String MODULE_MEMBER = "member";                            // 会员系统开放情况
    String MODULE_KILL = "kill";            // 秒杀开放情况
    String MODULE_APPOINT = "appoint";  //预约开放情况
    String MODULE_CREDIT = "credit";//挂账系统开放情况

    // 价格体系 *********************  价格体系  ********************
    String PRICE_TYPE_KEY_WX = "wx";                                // 微信价格体系key
    String PRICE_TYPE_KEY_STAFF = "staff";                          // 员工价格体系key
    String PRICE_TYPE_KEY_MEMBER = "member";                        // 会员价格体系key
    String PRICE_TYPE_KEY_GENERAL = "general";                      // 普通价格体系key

    // 支付方式 *********************  支付方式  ********************
    String PAY_TYPE_CASH = "cash";                                      // 现金支付
    /**
     * Same string "wx" as PRICE_TYPE_KEY_WX. Payment types and price types are separate sets, so
     * compare only against the set the context calls for.
     */
    String PAY_TYPE_WX = "wx";                                          // 微信支付
    String PAY_TYPE_MEMBER_WALLET = "member_wallet";                    // 会员卡钱包支付
    String PAY_TYPE_MEMBER_POINT = "member_point";                      // 会员卡积分支付
    String PAY_TYPE_ALIA = "alipay";                                    // 支付宝支付
    String PAY_TYPE_UNION = "union";                                    // 银联支付
    String PAY_TYPE_CREDIT = "credit";                                    // 赊账支付
    String PAY_TYPE_FREE = "free";                                      // 免单

    // 系统设置 *********************  系统设置  ********************
    String KEY_PACKAGE = "brilezo_package_fee";
    /**
     * KEY_PACKAGE, KEY_FREIGHT and the printer entries are setting names, not the fees or device
     * addresses stored under them.
     */
    String KEY_FREIGHT = "brilezo_freight_fee";
    String MAIN_PRINTER_IP = "main_printer_device_ip";
    String LOCAL_PRINTER = "local_printer";


    // 美团外卖 ********************  美团外卖  *********************
    // 支付方式
    String PAY_TYPE_MTWM_CASH = "mt_wm_cash";    // 美团外卖现金
    /**
     * The mt_wm_ prefix keeps these payment strings distinct from PAY_TYPE_CASH and the other
     * general payment keys.
     */
    String PAY_TYPE_MTWM_ONLINE = "mt_wm_online";    // 美团外卖在线支付

    // 员工权限
    String PERMISSION_LOGIN_SERVER = "login_server";                  // 手机登录收银机APP
    String PERMISSION_LOGIN_CLIENT_PHONE = "login_phone";            // 分机登录手机APP
    String PERMISSION_LOGIN_CLIENT_PAD = "login_pad";                // 分机登录PAD端APP
    String PERMISSION_LOGIN_CLIENT_KITCHEN = "login_cook";           // 分机登录厨师机APP

    /**
     * Permission keys are matched as exact strings. Most carry an eat_, member_, work_ or login_
     * prefix for their area, but some, such as confirm_pay_result and takeout_product_cancel, do
     * not.
     */
    String PERMISSION_ANTI_CHECKOUT = "eat_anti_checkout";           // 反结账权限
    String PERMISSION_OPEN_CASH_BOX = "eat_open_cash_box";           // 开钱箱权限
    String PERMISSION_CHECKOUT = "eat_checkout";                     // 结账权限
    String PERMISSION_HAND_OVER = "work_settlement";                     // 员工结算权限
    String PERMISSION_FORCE_END = "work_end_force";                     // 停工权限

    String PERMISSION_PRE_ORDER = "eat_pre_order";               // 预点菜权限
    String PERMISSION_PRODUCT_GIFT = "eat_product_gift";               // 赠菜菜权限
    String PERMISSION_PRODUCT_DISCOUNT = "eat_product_discount";         // 单品折扣
    String PERMISSION_ORDER_FREE = "eat_order_free";             // 整单免单
    String PERMISSION_ORDER_ZERO = "eat_order_zero";             // 整单打零
    String PERMISSION_ORDER_CANCEL = "eat_order_cancel";             // 取消整单权限
    String PERMISSION_CREDIT_PAY = "eat_credit_pay";             // 会员赊账权限

    String PERMISSION_MEMBER_ADD_CARD = "member_add_card";             // 会员开卡权限
    String PERMISSION_MEMBER_RECHARGE = "member_recharge";             // 会员充值权限
    String PERMISSION_PWD_RESET = "member_pwd_reset";             // 会员重设密码权限

    String PERMISSION_PRODUCT_CANCEL = "eat_product_cancel";             // 单品退菜权限
    String PERMISSION_EAT_CLEAR_TABLE = "eat_clear_table";             // 清台权限
    String PERMISSION_RE_CHECKOUT = "eat_re_checkout";             // 再次结账权限
    String PERMISSION_PRE_ORDER_CANCEL = "eat_pre_order_cancel";    // 取消预点
    String EAT_PRODUCT_TAKEOUT_BACK_FOOD = "takeout_product_cancel"; //外卖退货权限
    String PERMISSION_COMFIRM_PAY_RESULT = "confirm_pay_result";//确认支付结果权限
    String PERMISSION_UPDATE_PRODUCT = "eat_update_product";//改价权限
    /**
     * TIME_OUT_TIP1 to TIME_OUT_TIP3 name three reminder times. The third is declared after
     * PERMISSION_MEMBER_PAY_CANCEL but belongs with the first two.
     */
    String TIME_OUT_TIP1 = "timeOut1";//第一次提示时间
    String TIME_OUT_TIP2 = "timeOut2"; //第二次提示时间
    String PERMISSION_MEMBER_PAY_CANCEL = "member_pay_cancel";      // 会员反结账
    String TIME_OUT_TIP3 = "timeOut3"; //第三次提示时间

    // 分店设置 *********************  分店设置  ********************
    String CUR_SUBBRANCH__KEY = "cur_subbranch_key";            // 当前所用分店id
    /**
     * CUR_SUBBRANCH__KEY and SUBBRANCH_ID hold different strings, cur_subbranch_key and
     * subbranchId, so a value stored under one is not found under the other.
     */
    String SUBBRANCH_ID = "subbranchId";                       // 当前所用分店id
    String FAST_MODEL = "fast_model";                           // 退出/活着应用时默认的显示
    String SWITCH_UN_RECEIVE = "switch_un_receive";             // 未接单提醒开关
    String SWITCH_UN_CHECK_PRINT = "switch_un_check_print";   // 未结账打印开关
    String SWITCH_PHONE_CONTINUE_ORDER = "switch_phone_continue_order";   // 手机连续点餐开关

    String SWITCH_NEED_INPUT_COUNT = "switch_need_input_count";   // 需要输入数量开关

    String SWITCH_PRE_CHECKOUT_PRINT = "switch_pre_checkout_print";   // 预结打印开关
    String SWITCH_PRE_CHOOSE_TABLE = "switch_pre_choose_table";   // 预结选台开关
    String SWITCH_ORDER_MODEL = "switch_order_model";   // 全单模式开关

    String SWITCH_CHECKOUT_OPEN_CASH_BOX = "switch_checkout_open_cash_box"; // 结账后开钱箱开关

    String SWITCH_PRINT_VOICE = "switch_print_voice";    // 打印语音提醒开关

    String SWITCH_SUBMIT_BACK = "switch_submit_back";    // 提交回座开关

    /**
     * Most SWITCH_ values are the constant name in lowercase, but not all: this one stores
     * switch_checkout_authority. Search by the string value, not by the name.
     */
    String SWITCH_PHONE_CHECKOUT_AUTHORITY = "switch_checkout_authority"; //分机结账权限
    String SWITCH_DELIVERY = "switch_delivery"; //是否可配送
    String SWITCH_VOICE = "switch_voice"; //是否配送语音
    String SWITCH_UN_PRINT = "switch_un_print"; //未打印开关
    String SWITCH_AUTO_RECEIVE_TAKEOUT = "switch_auto_receive_takeout"; //自动接单
    String SWITCH_AUTO_FINISH_TAKEOUT = "switch_auto_finish_takeout"; //自动完成
    String SWITCH_TAKE_NUMBER_STARTING = "switch_take_number_starting"; //取餐号起始
    String SWITCH_CUSTOMER_DISPLAY = "switch_customer_display"; //客显开关
    String SWITCH_GOTO_ORDER_DISH = "switch_goto_order_dish";        //点餐落座开关
    String SWITCH_TAKEOUT_WEACHAT_DIALOG = "switch_takeout_weachat_dialog";        //外卖微信打印弹窗

    String MODE_TABLE_ORDER = "mode_table_order";
    String RADIO_OFFDUTY_DEFAULT_OPEN = "radio_offduty_default_open";

    /**
     * The five print-module keys follow the same order as OFFDUTY_DEFAULT_OPEN further down:
     * subbranch, eat-in, takeout, self-take, book.
     */
    String SWITCH_PRINT_MODULE_SUBBRANCH = "switch_print_module_subbranch";  //通用模式开关
    String SWITCH_PRINT_MODULE_EAT = "switch_print_module_eat";     //堂食模块开关
    String SWITCH_PRINT_MODULE_TAKE_OUT = "switch_print_module_take_out";    //外卖模块开关
    String SWITCH_PRINT_MODULE_SELF_TAKE = "switch_print_module_self_take";     //自助点餐模块开关
    String SWITCH_PRINT_MODULE_BOOK = "switch_print_module_book";     //预定模块开关

    //        扫码点餐微信支付宝砝码总开关
    String SWITCH_SELFTAKE_ORDER_WECHAT = "switch_selftake_order_wechat";
    /**
     * Note the capital P in switch_selftake_order_aliPay. Keys are compared as exact strings, so
     * the mixed case must be kept.
     */
    String SWITCH_SELFTAKE_ORDER_ALIPAY = "switch_selftake_order_aliPay";
    String SWITCH_SELFTAKE_ORDER_MEMBER = "switch_selftake_order_member";
    String SWITCH_SELFTAKE_ORDER_CASH = "switch_selftake_order_cash";
    String SWITCH_SELFTAKE_VOICE = "switch_selftake_voice";

    String SWITCH_DUAL_PANEL_SCREEN_STAGE = "switch_dual_panel_screen_stage";          // 双面板屏幕状态开关
    /**
     * The two values describing where an off-duty action came from, server_pad or client_phone.
     */
    String OFF_DUTY_FROM_SERVER_PAD = "server_pad";                 // 下班来源：服务器或者平台端
    String OFF_DUTY_FROM_CLIENT_PHONE = "client_phone";             // 下班来源：服务器或者手机端

    String EAT_MODEL = "eat_model";             // 使用模式: 服务器或者手机端
    String SWITCH_CLEAR_TABLE = "switch_clear_table";  // 一键清台开关
    String SWITCH_PERPORTY_METHOD_AUTO_SHOW = "switch_perporty_method_auto_show";  // 单品属性口味自动显示开关
    String SWITCH_PERPORTY_AUTO_SHOW = "switch_perporty_auto_show";  // 单品口味自动显示开关
    String SWITCH_WX_ALIA_COMBINE = "switch_wx_alia_combine";      // 微信支付宝支付合并
    String SWITCH_HYBRID_PAY = "switch_hybrid_pay";                // 混合支付开关
    String SWITCH_NOT_AUTO_PRINT_TOTAL_ORDER = "switch_auto_print_total_order";      //  打印结账单后，不自动打印全单

    /**
     * Accuracy codes are two-character strings, not ints, so they must be compared as strings: "4"
     * or the number 4 would not match "04".
     */
    String ACCURACY_TYPE_NONE = "00";               // 精确度:全舍
    String ACCURACY_TYPE_JIAO_ROUND = "01";         // 精确度:精确到角-四舍五入
    String ACCURACY_TYPE_JIAO_ROUND_UP = "02";      // 精确度:精确到角-进一
    String ACCURACY_TYPE_JIAO_ROUND_DOWN = "03";    // 精确度:精确到角-退一
    String ACCURACY_TYPE_YUAN_ROUND = "04";         // 精确度:精确到元-四舍五入
    String ACCURACY_TYPE_YUAN_ROUND_UP = "05";      // 精确度:精确到元-进一
    String ACCURACY_TYPE_YUAN_ROUND_DOWN = "06";    // 精确度:精确到元-退一

    String SWITCH_AUTO_FOCUS = "switch_auto_focus";    // 登录自动聚焦

    // 打印开关
    String PRINT_SWITCH_CHECKOUT = "print_switch_checkout"; // 是否打印结账单
    /**
     * The PRINT_SWITCH_ keys are separate from SWITCH_ALL_ORDER and SWITCH_CHECKOUT_ORDER further
     * down. For example, print_switch_total_order and switch_all_order are different strings, so
     * each names its own setting.
     */
    String PRINT_SWITCH_TOTALORDER = "print_switch_total_order"; // 是否打印全单
    String PRINT_SWITCH_PRECHECKOUT = "print_switch_precheckout"; // 是否打印预结单
    String PRINT_SWITCH_TAKEOUT_ORDER = "print_switch_takeout_order"; // 外卖自动打印

    // INT 常量 *********************  int 常量  ********************
    int SEX_MAN = 1;                                            // 会员男性
    /**
     * Member sex codes start at 1. Nothing is assigned 0, so an int left at its default 0 matches
     * neither.
     */
    int SEX_WOMEN = 2;                                          // 会员女性

    /**
     * RECORD_TYPE_INCOME and RECORD_TYPE_SPENDING reuse 1 and 2, the same values as
     * RECORD_TYPE_CREDIT and RECORD_TYPE_REPAY further down. Only the context tells these record
     * kinds apart.
     */
    int RECORD_TYPE_INCOME = 1;                                 // 交易记录->收入记录

    int RECORD_TYPE_SPENDING = 2;                               // 交易记录->支出记录

    /**
     * Wallet source codes 1 to 9 run parallel to the MEMBER_FROM_TYPE_ codes further down, and the
     * same number means the same source in both. For example, 6 is takeout and 9 is refund in
     * each.
     */
    int WALLET_FROM_TYPE_WX = 1;                                 // 微信生成的钱包
    int WALLET_FROM_TYPE_PAD = 2;                                // 管理后台生成的钱包
    int WALLET_FROM_TYPE_PHONE = 3;                              // 手机端生成的钱包
    int WALLET_FROM_TYPE_PC = 4;                                 // PC端生成的钱包
    int WALLET_FROM_TYPE_EAT = 5;                                // 堂食生成的钱包
    int WALLET_FROM_TYPE_TAKE_OUT = 6;                           // 外卖生成的钱包
    int WALLET_FROM_TYPE_APPOINTMENT = 7;                        // 预定生成的钱包
    int WALLET_FROM_TYPE_QUEUE = 8;                              // 排队生成的钱包
    int WALLET_FROM_TYPE_REFUND = 9;                              // 退款生成的钱包

    /**
     * FAST_MODEL_ codes start at 0, unlike most status codes in this interface.
     */
    int FAST_MODEL_ORDER = 0;                                    // 系统快捷模式-点餐
    int FAST_MODEL_TABLE = 1;                                    // 系统快捷模式-选台
    int FAST_MODEL_UNRECEIVE = 2;                                // 系统快捷模式-未接单

    /**
     * Product type codes skip 6 in this group. PRODUCT_TYPE_TEA_SEAT, declared among the delivery
     * statuses, takes 6, so the full set runs 1 to 8 with no gap.
     */
    int PRODUCT_TYPE_NORMAL_PRICE = 1;                           // 单品模式-普通单品
    int PRODUCT_TYPE_TEMP_PRICE = 2;                             // 单品模式-时价单品
    int PRODUCT_TYPE_TMP = 3;                             // 单品模式-限时单品
    int PRODUCT_TYPE_WEIGHT_PRICE = 4;                           // 单品模式-称重单品
    int PRODUCT_TYPE_MATING = 5;                         // 单品模式-配套
    int PRODUCT_TYPE_MORE_METHOD = 7;                         // 单品模式-多口味组合
    int PRODUCT_TYPE_WEIGHT_PRE = 8;

    int PRODUCT_METHOD_TYPE_NORMAL = 1;                          // 单品口味模式-普通口味
    int PRODUCT_METHOD_TYPE_MORE_FLAVORS = 2;                          // 单品口味模式-多口味

    /**
     * PRODUCT_COUPON_TYPE_ and ORDER_COUPON_TYPE_ use the same numbers: 1 for a normal coupon and
     * 2 for a dish-gift coupon.
     */
    int PRODUCT_COUPON_TYPE_NORMAL = 1;                         // 单品/配套优惠券模式-普通优惠券
    int PRODUCT_COUPON_TYPE_GIVE = 2;                         // 单品/配套优惠券模式-赠菜券

    int DISCOUNT_TYPE_NORMAL = 1;                                // 单品折扣类型-普通折扣
    /**
     * A 1/0 flag pair, the same pattern as IS_PACKAGE/NOT_PACKAGE and
     * IS_USE_ALIPAY_OPEN/IS_USE_ALIPAY_CLOSE.
     */
    int IS_ORDER_DISCOUNT = 1;                                   // 支持整单折扣
    int NOT_ORDER_DISCOUNT = 0;                                  // 不支持整单折扣
    /**
     * Order-detail status codes run 1 to 6. Code 1 covers every order that is not in one of the
     * back-office states 2 to 6.
     */
    int ORDER_DETAIL_STATUS_OTHER = 1;                          // 订单商品状态 后台的其它项目：比如门市点餐、微信点餐、ios点餐、android点餐
    int ORDER_DETAIL_STATUS_APPOINTMENT = 2;                    // 订单商品状态 预定订单
    int ORDER_DETAIL_STATUS_HANG_UP = 3;                        // 订单商品状态 后台挂起订单
    int ORDER_DETAIL_STATUS_HAND_MAKING = 4;                    // 订单商品状态 后台制作订单
    int ORDER_DETAIL_STATUS_MOVING = 5;                         // 订单商品状态 后台叫起订单
    int ORDER_DETAIL_STATUS_COMPLETE = 6;                       // 订单商品状态 后台完成订单

    /**
     * Add-order method codes 1 and 2 have the same meanings as order-detail statuses 1 and 2:
     * other sources and appointment.
     */
    int ORDER_METHOD_OTHER = 1;                                 // 加点方式 其它项目：比如门市点餐、微信点餐、ios点餐、android点餐
    int ORDER_METHOD_APPOINTMENT = 2;                           // 加点方式 预定加点
    int ORDER_METHOD_NORMAL = 3;                                // 加点方式 普通加点
    int ORDER_METHOD_PLUS = 4;                                  // 加点方式 整单打折加点
    int ORDER_METHOD_CANCEL = 5;                                // 加点方式 整单取消加点

    int SALE_TYPE_NORMAL = 1;                                   // 普通点餐
    int SALE_TYPE_PACKAGE = 2;                                  // 打包点餐
    int SALE_TYPE_SYSTEM = 3;                                   // 系统打包点餐
    int SALE_TYPE_THIRD = 4;                                    // 第三方（美团外卖）

    /**
     * EAT_TYPE_ and EAT_METHOD_ number the same two flows in opposite ways. Pay-first is
     * EAT_TYPE_MONEY2EAT 1 but EAT_METHOD_PAY_EAT 2, so a value from one set cannot be passed as
     * the other.
     */
    int EAT_TYPE_MONEY2EAT = 1;                                 // 点餐交易业务统计->先付后吃
    int EAT_TYPE_EAT2MONEY = 2;                                 // 点餐交易业务统计->先吃后付
    int NOT_PACKAGE = 0;                                        // 实际代表不打包
    int IS_PACKAGE = 1;                                         // 实际代表需要打包

    /**
     * Order source codes differ from DEVICE_TYPE_ codes. Here 2 means the Android server, while
     * DEVICE_TYPE_ANDROID_PHONE is also 2.
     */
    int ORDER_FROM_WX = 1;                                      // 理由app端分区。。。微信点餐
    int ORDER_FROM_ANDROID_SERVER = 2;                          // 理由app端分区。。。安卓服务器
    int ORDER_FROM_ANDROID_CLIENT = 3;                          // 理由app端分区。。。安卓分机
    int ORDER_FROM_ALIPAY = 4;                                  // 理由app端分区。。。支付宝

    int DEVICE_TYPE_ANDROID_PAD = 1;                            // Android PAD
    int DEVICE_TYPE_ANDROID_PHONE = 2;                          // Android 手机
    int DEVICE_TYPE_IOS_PHONE = 3;                              // IOS 手机
    int DEVICE_TYPE_IOS_PAD = 4;                                // IOS PAD
    int DEVICE_TYPE_COMPUTER = 5;                               // COMPUTER

    /**
     * Order status codes 1 to 3 (complete, unfinished, cancelled) match the meanings of
     * TRADE_STATUS_ 1 to 3.
     */
    int ORDER_STATUS_COMPLETE = 1;                              // 状态，已完成订单
    int ORDER_STATUS_HALFWAY = 2;                               // 状态，未完成订单
    int ORDER_STATUS_CANCEL = 3;                                // 状态，取消订单

    /**
     * Table status codes 0 to 5 line up with the six entries of TABLE_STATUS,
     * TABLE_STATUS_BACKGROUND and TABLE_LABEL_COLOR. For example, TABLE_STATUS_EATING 3 gives the
     * label 就餐 and the colour rgb(155,133,255).
     */
    int TABLE_STATUS_ERROR = 0;                                 // 餐台状态，错误
    int TABLE_STATUS_EMPTY = 1;                                 // 餐台状态，空闲
    int TABLE_STATUS_ORDER = 2;                                 // 餐台状态，预约点餐
    int TABLE_STATUS_EATING = 3;                                // 餐台状态，就餐中
    int TABLE_STATUS_PAY = 4;                                   // 餐台状态，申请结转
    int TABLE_STATUS_PAID = 5;                                  // 餐台状态，已结转

    int PAY_STATUS_NOT_PAY = 1;                                 // 支付状态-未付款
    int PAY_STATUS_HALF_PAY = 2;                                // 支付状态-部分付款
    int PAY_STATUS_COMPLETE_PAY = 3;                            // 支付状态-已全部付款
    int PAY_STATUS_WAIT_PAY = 4;                                // 支付状态-挂账等待

    int TRADE_STATUS_COMPLETE = 1;                              // 交易状态-已完成
    int TRADE_STATUS_NOT_COMPLETE = 2;                          // 交易状态-未完成
    int TRADE_STATUS_CANCEL = 3;                                // 交易状态-取消
    int TRADE_STATUS_AGAINST_CHECKOUT = 4;                      // 交易状态-反结账
    int TRADE_STATUS_REFUSE = 5;                                // 交易状态-拒绝订单

    /**
     * Dish action codes start at 0 with giving and end at 5 with cancel. The ACTION_CODE_GIFT
     * group numbers the same ideas differently: gift is 1 and cancel is 4.
     */
    int DISH_ACTION_GIVE = 0;                                   // 对订单商品操作，0赠送
    int DISH_ACTION_DISCOUNT = 1;                               // 对订单商品操作，1打折
    int DISH_ACTION_ = 2;                                       // 对订单商品操作，2

    int DISH_ACTION_COUPON = 3;                                 // 对订单商品操作，3优惠券

    int DISH_ACTION_REMARK = 4;                                 // 对订单商品操作，4备注

    int DISH_ACTION_CANCEL = 5;                                 // 对订单商品操作，5取消

    int HANG_UP_ACTION = 0;                                     // 挂起操作
    int CALL_UP_ACTION = 1;                                     // 叫起操作

    int PACKAGE_GROUP_TYPE_FIXED = 1;                           // 固定商品
    int PACKAGE_GROUP_TYPE_OPTIONAL = 2;                        // 可选商品

    int TO_DO_ORDER = 0;                                        // 点单
    int TO_DO_CHECKOUT = 1;                                     // 结账
    int TO_DO_DETAIL = 2;                                       // 明细
    int TO_DO_CLEAR = 3;                                        // 清台
    int TO_DO_PRINT = 4;                                        // 打印全单

    /**
     * Reason type codes run 1 to 8 without gaps, one per kind of change.
     */
    int REASON_TYPE_CANCEL_PRODUCT = 1;                         // 原因类型-取消商品
    int REASON_TYPE_CHANGE_PRICE = 2;                           // 原因类型-改价
    int REASON_TYPE_PRIVILEGE_ORDER = 3;                        // 原因类型-整单优惠
    int REASON_TYPE_FREE_ORDER = 4;                             // 原因类型-整单免单
    int REASON_TYPE_CANCEL_ORDER = 5;                           // 原因类型-取消整单
    int REASON_TYPE_GIVE = 6;                                   // 原因类型-赠送
    int REASON_TYPE_DISCOUNT = 7;                               // 原因类型-折扣
    int REASON_TYPE_STAY_ACCOUNT = 8;                           // 原因类型-挂账

    /**
     * Delivery status codes 1 to 6 line up with TAKEOUT_ORDER_STATUS, whose index 0 is the 全部
     * entry. For example, DELIVER_STATUS_CANCEL 5 picks 已取消.
     */
    int DELIVER_STATUS_WAITING_LIST = 1;                        // 配送状态, 待接单
    int DELIVER_STATUS_HAVE_ORDERED = 2;                        // 配送状态, 已接单
    int DELIVER_STATUS_REFUSE_ORDERED = 3;                      // 配送状态, 拒绝接单
    int DELIVER_STATUS_COMPLETE = 4;                            // 配送状态, 已完成
    int DELIVER_STATUS_CANCEL = 5;                              // 配送状态, 已取消
    int DELIVER_STATUS_DELIVERING = 6;                              // 配送状态, 配送中
    /**
     * A product type code declared among the delivery statuses. It takes the 6 that the
     * PRODUCT_TYPE_ group above leaves out.
     */
    int PRODUCT_TYPE_TEA_SEAT = 6;                              // 单品模式-配座

    int GO_2_ORDER = 1;                                         // 是否去点餐,多品配座才用到

    /**
     * Codes 1 and 2 match the indexes of LUCKY_DRAW_RECORD_STATUS, where 0 is 全部. So 1 gives 已核销
     * and 2 gives 未核销.
     */
    int MARKET_VERIFICATITON = 1;                               // 营销，推荐人返现，是否核销，已核销
    int MARKET_UN_VERIFICATITON = 2;                            // 营销，推荐人返现，是否核销，未已核销

    /**
     * Same layout for the win flag: LUCKY_DRAW_RECORD_WIN index 1 is 中奖 and index 2 is 未中奖.
     */
    int MARKET_LUCKT = 1;                                       // 营销，抽奖记录，是否中奖，已中奖
    int MARKET_UN_LUCKT = 2;                                    // 营销，抽奖记录，是否中奖，未中奖

    int RECORD_TYPE_CREDIT = 1;                                 // 挂账记录，挂账记录
    int RECORD_TYPE_REPAY = 2;                                  // 挂账记录，还款记录

    int CONNECT_DELAY = 10000;

    /**
     * Compile-time constant equal to ANDROID_SERVER_PORT, 23688.
     */
    int SERVER_SOCKET_PORT = 23688;
    int DELIVER_STATUS_HAS_CASHED = 6;
    int DELIVER_STATUS_WAIT_CASHED = 7;


    /**
     * Declared out of numeric order. By value they run 0 none, 1 refunding, 2 success, 3 failure,
     * which matches the indexes of AFTER_SALE_STATUS and TAKEOUT_AFTER_ORDER_STATUS, where 0 is
     * 全部.
     */
    int AFTER_SALE_EMPTY = 0;                                        // 退货未申请
    int AFTER_SALE_REFUNDING = 1;                                   // 申请退货中
    int AFTER_SALE_REFUND_FAILURE = 3;                               // 退货失败
    int AFTER_SALE_REFUND_SUCCESS = 2;                               // 退货成功

    int ORDER_COUPON_TYPE_NORMAL = 1;     //普通优惠券
    int ORDER_COUPON_TYPE_FREE = 2;       //赠菜券
    int TAKE_OUT_ACTION_CONFIRM = 1;       //退货状态--确认退货
    int TAKE_OUT_ACTION_REFUND = 2;        //退货状态--确认返回

    int BUYER_TYPE_PUT_ON = 1;       //客户类型--上账
    int BUYER_TYPE_REPAYMENT = 2;        //客户类型--还款
    int BUYER_TYPE_BREAKS = 3;        //客户类型--坏账

    int USER_POSITION_MANAGER = 1;       //用户职位--店长
    int USER_POSITION_CASHIER = 2;        //用户职位--收银员
    int USER_POSITION_WAITER = 3;        //用户职位--服务员

    /**
     * Takeout action codes 1 to 7. The same numbers mean other things elsewhere: 1 confirms an
     * order here, is a gift in the ACTION_CODE_GIFT group, and is a self checkout in
     * ACTION_TAKESELF_CODE_.
     */
    int ACTION_CODE_CONFIRM_ORDER = 1;
    int ACTION_CODE_REFUSE_ORDER = 2;
    int ACTION_CODE_CONFIRM_TAKE = 3;
    int ACTION_CODE_CANCEL_ORDER = 4;
    int ACTION_CODE_COMPLETE_ORDER = 5;
    int ACTION_CODE_REFUND_ORDER = 6;
    int ACTION_CODE_DELIVERING = 7;
    int DEVICE_PRINT_TYPE_POS = 1;               //pos机打印机类型
    int DEVICE_PRINT_TYPE_LABEL = 2;             //标签机

    int MEMBER_FROM_TYPE_WX = 1;                     // 会员卡来源-微信
    int MEMBER_FROM_TYPE_PAD = 2;                    // 会员卡来源-pad端app
    int MEMBER_FROM_TYPE_PHONE = 3;                  // 会员卡来源-手机端app
    int MEMBER_FROM_TYPE_PC = 4;                     // 会员卡来源-PC
    int MEMBER_FROM_TYPE_EAT = 5;                    // 会员卡来源-堂食
    int MEMBER_FROM_TYPE_TAKE_OUT = 6;               // 会员卡来源-外卖
    int MEMBER_FROM_TYPE_BOOKING = 7;                // 会员卡来源-预定
    int MEMBER_FROM_TYPE_QUEUE = 8;                  // 会员卡来源-排队
    int MEMBER_FROM_TYPE_REFUND = 9;                  // 会员卡来源-退款

    int MEMBER_STATUS_ACTIVE = 1;                    // 会员卡状态，激活使用中
    int MEMBER_STATUS_NOT_ACTIVE = 2;                // 会员卡状态, 未激活

    int MEMBER_RECORD_TYPE_RECHARGE = 1;             // 会员卡青流水类型，- 充值
    int MEMBER_RECORD_TYPE_CONSUME = 2;              // 会员卡青流水类型，- 消费

    /**
     * Queue status codes 1 to 4 follow the order of QUEUE_STATUS, which has no placeholder at
     * index 0. Code n is therefore entry n minus one; for example, QUEUE_STATUS_PASS 3 is entry 2,
     * 已过号.
     */
    int QUEUE_STATUS_QUEUING = 1;                    // 排队状态，排队中
    int QUEUE_STATUS_EATING = 2;                     // 排队状态，已就餐
    int QUEUE_STATUS_PASS = 3;                       // 排队状态，过号
    int QUEUE_STATUS_INVALID = 4;                    // 排队状态，作废

    /**
     * Queue source numbering differs from the wallet and member source codes: WX is 3 here but 1
     * there.
     */
    int QUEUE_FROM_TYPE_PAD = 1;                     // 排队来源-PAD端
    int QUEUE_FROM_TYPE_PHONE = 2;                   // 排队来源-手机
    int QUEUE_FROM_TYPE_WX = 3;                      // 排队来源-微信

    int TABLE_OPERATE_TURN_TABLE = 1;                // 转台操作
    int TABLE_OPERATE_COMBINE_TABLE = 2;             // 合并操作
    int TABLE_OPERATE_SPLIT_TABLE = 3;               // 拆台操作
    int TABLE_OPERATE_SHARE_TABLE = 4;               // 拼台操作

    int MEMBER_CARD_STATUS_NOT_HANDED = 1;            // 会员卡交接状态，未交接
    int MEMBER_CARD_STATUS_HAS_HANDED = 2;            // 会员卡交接状态，已交接
    int MEMBER_CARD_STATUS_REPORT_LOSS = 3;           // 会员卡交接状态，已挂失

    int HANDOVER_STATUS_NOT = 1;                      // 未交接
    int HANDOVER_STATUS_HAVE = 2;                     // 已交接
    int HANDOVER_STATUS_OTHER_HAVE = 3;               // 他人卡已交接

    /**
     * Success is 0 here, unlike most codes in this interface, which start at 1.
     */
    int WX_PAY_SUCCESS = 0;     // 微信支付结果-成功
    int WX_PAY_SERVER_BUSY = 1;     // 微信支付结果-服务器忙
    int WX_PAY_FAIL = 40011;     // 微信支付结果-失败

    int ACTION_CODE_GIFT = 1;               //赠菜
    int ACTION_CODE_DISCOUNT = 2;           //单品折扣
    int ACTION_CODE_COUPON = 3;             //单品优惠
    int ACTION_CODE_CANCEL = 4;             //取消

    /**
     * Not declared in numeric order: subtract is 0 and add is 1, with whole-order add and subtract
     * at 2 and 3.
     */
    int MARK_DISH_ADD = 1;                  //点餐加菜模式
    int MARK_DISH_SUB = 0;                  //点餐减菜模式
    int MARK_DISH_ALL_ADD = 2;              //整单加菜
    int MARK_DISH_ALL_SUB = 3;              //整单减菜

    /**
     * Cash record types are 1 and 4. No names are given here for 2 or 3.
     */
    int CASH_TYPE_CASHIER = 1;              //现金记录-收银
    int CASH_TYPE_REFUND = 4;               //现金记录-退款

    int EAT_METHOD_EAT_PAY = 1;             //先吃后付
    int EAT_METHOD_PAY_EAT = 2;             //先付后吃

    int PRINTER_INTYPE_IP = 1;              //以太网接入
    int PRINTER_INTYPE_USB = 2;             //USB型接入
    int PRINTER_INTYPE_SM = 3;              //共享型接入
    int PRINTER_INTYPE_ONLINE = 4;          //在线打印

    /**
     * Each flag pair in this group uses 1 for the set state and 0 for the unset one. The payment
     * codes are the exception and run 1 to 3.
     */
    int MARKET_KILL_ACTIVITY_ENABLED = 1;       //秒杀活动是否启用
    int MARKET_KILL_ACTIVITY_DISABLE = 0;       //秒杀活动是否禁用
    int MARKET_KILL_ACTIVITY_ISVERIFY = 1;      //秒杀活动是否核销
    int MARKET_KILL_ACTIVITY_NOVERIFY = 0;      //秒杀活动是否核销
    int MARKET_KILL_PRODUCT_UNUESD = 0;         //秒杀活动是否使用
    int MARKET_KILL_PRODUCT_UESED = 1;          //秒杀活动是否使用
    int MARKET_KILL_ACTIVITY_PAID = 1;          //秒杀支付方式--已支付
    int MARKET_KILL_ACTIVITY_NON_PAYMENT = 2;   //秒杀支付方式--未支付
    int MARKET_KILL_ACTIVITY_REFOUND = 3;       //秒杀支付方式--退款
    /**
     * Double-click actions start at 1. The TO_DO_ codes number the same actions differently:
     * checkout is 1 there and clear table is 3, the reverse of this group.
     */
    int DOUBLE_CLICK_CLEAR_TALE = 1;            //双击清台
    int DOUBLE_CLICK_CONTINUE_ORDER = 2;        //双击继续点单
    int DOUBLE_CLICK_CHECK_OUT = 3;             //双击结账

    int TAKESELF_REFOUND_SAME_ROUTE = 1;        //原路退款
    int TAKESELF_REFOUND_CASH = 2;              // 现金退款

    int PRODUCT_PRICE_PRICE = 1;               // 普通价格
    int PRODUCT_PRICE_COUPON = 2;              // 特惠券价
    int PRODUCT_PRICE_DISCOUNT = 3;             // 折扣价
    // long常量 *********************  long 常量  ********************
    long TEMP_PRODUCT_CATEGORY = 3398788999L;                                         // 临时单品和临时单品自动添加到的临时分类ID，请不要随意改动

    // String[]常量 *********************  String[] 常量  ********************
    String[] QUEUE_STATUS = {"排队中", "就餐中", "已过号", "作废"};                                            // 排队状态数据常量

    /**
     * Five labels indexed from 0, with no 全部 entry. ORDER_STATUS_BACKGROUND has five styles in the
     * same order, so one index picks a label and its colour; for example, 2 gives 已拒绝 with
     * rgb(200,200,200).
     */
    String[] ORDER_STATUS = {"待接单", "待取餐", "已拒绝", "已取餐", "已取消"};                                            // 订单状态

    /**
     * Entries 1 and 2 line up with AFTER_SALE_REFUNDING and AFTER_SALE_REFUND_SUCCESS.
     */
    String[] AFTER_STATUS = {"退款失败", "申请退款中", "退款成功"};                                               //  退货状态

    /**
     * Index 0 is 全部 for an unfiltered view. The after-sale codes 1 to 3 then index their own
     * labels.
     */
    String[] AFTER_SALE_STATUS = {"全部", "申请退款中", "退款成功", "退款失败"};                                             // 订单退货状态

    String[] TAKEOUT_ORDER_STATUS = {"全部", "待接单", "已确认", "拒绝接单", "交易完成", "已取消", "配送中"};                      // 订单信息状态

    String[] TAKEOUT_AFTER_ORDER_STATUS = {"全部", "申请退款中", "退款成功", "退款失败"};                                    // 订单退货信息状态

    String[] LUCKY_DRAW_RECORD_STATUS = {"全部", "已核销", "未核销"};                                        // 抽奖记录状态

    String[] LUCKY_DRAW_RECORD_WIN = {"全部", "中奖", "未中奖"};                                        // 抽奖记录中奖状态

    /**
     * Six entries with 全部状态 at 0, followed by the same five statuses as ORDER_STATUS in the same
     * order, shifted up by one. Index 3 reads 拒绝接单 rather than 已拒绝.
     */
    String[] TAKESELF_ORDER_STATUS = {"全部状态", "待接单", "待取餐", "拒绝接单", "已取餐", "已取消"};      // 自助点餐订单状态

    /**
     * JavaFX inline CSS strings. Indexes 2 and 4 (已拒绝 and 已取消) share the grey rgb(200,200,200).
     */
    String[] ORDER_STATUS_BACKGROUND = {"-fx-background-color: rgb(168,149,224);",
            "-fx-background-color: rgb(255,189,175);",
            "-fx-background-color: rgb(200,200,200);",
            "-fx-background-color: rgb(208,255,191);",
            "-fx-background-color: rgb(200,200,200);"};

    /**
     * Entries 0 and 1 share one colour, so error and idle tables look alike. Six entries are
     * needed so every table status from 0 to 5 has a style.
     */
    String[] TABLE_STATUS_BACKGROUND = {"-fx-background-color: rgb(36,197,142);",
            "-fx-background-color: rgb(36,197,142);",
            "-fx-background-color: rgb(238,168,78);",
            "-fx-background-color: rgb(155,133,255);",
            "-fx-background-color: rgb(232,120,139);",
            "-fx-background-color: rgb(134,161,186);"};

    /**
     * The same RGB at each index as TABLE_STATUS_BACKGROUND, applied with -fx-text-fill instead of
     * -fx-background-color.
     */
    String[] TABLE_LABEL_COLOR = {"-fx-text-fill: rgb(36,197,142);",
            "-fx-text-fill: rgb(36,197,142);",
            "-fx-text-fill: rgb(238,168,78);",
            "-fx-text-fill: rgb(155,133,255);",
            "-fx-text-fill: rgb(232,120,139);",
            "-fx-text-fill: rgb(134,161,186);"};

    /**
     * Mode names written differently from the module keys above: eatin here against eatIn in
     * MODULE_EAT_IN. Match each set with its own spelling.
     */
    String[] OFFDUTY_DEFAULT_OPEN = {"subbranch", "eatin", "takeout", "selftake", "book"};                        // 营业默认模式

    String[] TABLE_STATUS = {"错误数据", "闲桌", "点单", "就餐", "申请结账", "已付"};                                         // 餐桌状态数据常量

    /**
     * Not a compile-time constant, so it is filled when the interface initializes. The reference
     * is final but the elements are not, and every user shares this one array.
     */
    int[] HOUR = createHourTable();

    // 小时表 0-23
    static int[] createHourTable() {
        // The local name shadows the HOUR field inside this method. The field is assigned only
        // after the method returns.
        int[] HOUR = new int[24];
        // Starts at 1 because a new int array is already all zeros, so HOUR[0] is 0. The result
        // runs 0 to 23, with each element equal to its index; for example, HOUR[23] is 23.
        for (int i = 1; i < HOUR.length; i++) {
            HOUR[i] = i;
        }
        return HOUR;
    }

    String PRODUCT_DEFAULT_UNIT = "例";

    String LINEUP_PLEASE_TIPS = "请";
    String LINEUP_CALL_TIPS = "号顾客前来就餐";
    String LINEUP_PLEASE_FILENAME = "lineup_please";
    String LINEUP_TIPS_FILENAME = "lineup_tips";

    // 消息通知 *********************  消息通知 ********************
    int APP_NOTICE_UNREAD = 0;
    int APP_NOTICE_READED = 1;
    int APP_NOTICE_ALL = 2;

    // 打印Key *********************  打印Key  ********************
    String SWITCH_ALL_ORDER = "switch_all_order";                                   //打印全单开关
    String SWITCH_CHECKOUT_ORDER = "switch_checkout_order";                         //打印预结单开关

    String PRINTER_NAME = "printer_name";                                           //打印机名称
    String PRINTER_TYPE = "printer_type";                                           //打印机类型

    /**
     * Declared long, so 92 is widened. Compare it with long values; a boxed Long never equals a
     * boxed Integer, even when the numbers match.
     */
    long PRINT_TEMPLATE_CHECKOUT = 92;                                              //堂食打印数据类型
    long PRINT_TEMPLATE_ALL_ORDER = 94;                                             //堂食打印数据类型

    /**
     * Parallel to PRINT_TEMLATE_NAME: index i pairs a template key with its display name. Indexes
     * 0 and 1 are checkout at 58 and 80, and 2 and 3 are the total order at 58 and 80.
     */
    String[] PRINT_TEMLATE_TYPE_NAME = {"checkout_58", "checkout_80",
            "total_order_58", "total_order_80"};                                        //打印模板类型key

    /**
     * Display names repeat (indexes 0 and 2 are identical), so a name cannot be mapped back to one
     * template. Use the index or the key array.
     */
    String[] PRINT_TEMLATE_NAME = {"58版（取餐号）", "80版（取餐号）",
            "58版（取餐号）", "80版（取餐号）"};                                         //打印名


    int IS_USE_ALIPAY_CLOSE = 0;                                                         //是否使用支付宝-不使用
    int IS_USE_ALIPAY_OPEN = 1;                                                          //是否使用支付宝-使用

    /**
     * Three account-filter keys, each paired with a display name below: all_staff_account with
     * 全部订单, pc_staff_account with PC订单, and the phone key with 手机和分机订单. The phone key's string
     * ends in accont and must be matched letter for letter.
     */
    String ALL_STAFF_ACCOUNT = "all_staff_account";

    String PC_STAFF_ACCOUNT = "pc_staff_account";

    String PHONE_AND_EXTENTION_STAFF_ACCOUNT = "phone_and_extention_staff_accont";

    String ALL_STAFF_ACCOUNT_NAME = "全部订单";

    String PC_STAFF_ACCOUNT_NAME = "PC订单";

    String PHONE_AND_EXTENTION_STAFF_ACCOUNT_NAME = "手机和分机订单";

    /**
     * dual_panel_state and dual_panel_scene are separate names for the stage and the scene.
     * SWITCH_DUAL_PANEL_SCREEN_STAGE above is a third, distinct string.
     */
    String DUAL_PANEL_SCREEN_STAGE_NAME = "dual_panel_state";

    String DUAL_PANEL_SCREEN_SCENE_NAME = "dual_panel_scene";

    String[] PRODUCT_STATUS={"在售","售罄","下架"};

    int DUAL_PANEL_SHOW_PAYWAY_WEACHAT = 0;
    int DUAL_PANEL_SHOW_PAYWAY_ALIPAY = 1;
    int DUAL_PANEL_SHOW_WX_PAYWAY_ALIPAY = 2;

    /**
     * Credit user filters 0 to 2, where 0 means all users, as the 全部 entries do in the label
     * arrays.
     */
    int CREDIT_ALL_USER = 0;
    int CREDIT_AWAIT_DEBT_USER = 1;
    int CREDIT_NOT_DEBT_USER = 2;


    /**
     * Serial-port name keys for three devices: the electronic scale, its printer and the platform
     * scale. Each names a separate stored setting.
     */
    String ELECTRONIC_SCALE_COM_NAME = "electronic_scale_com_name"; //串口名称

    String ELECTRONIC_SCALE_P_COM_NAME = "electronic_scale_p_com_name"; //打印机串口名称

    String PLATFORM_SCALE_COM_NAME = "platform_scale_com_name"; //台秤串口名称

    String AUTO_WEIGH_SWITCH = "auto_weigh_switch"; //自动称重开关

    String ELECTRONIC_WEIGHT = "electronic_weight"; //重量

    String ELECTRONIC_UNIT_PRICE = "electronic_unit_price"; // 单价
    String ELECTRONIC_TOTAL_PRICE = "electronic_total_price"; // 总价

    int IS_MULTI_SHIFT_NORMAL = 0; //单班次
    int IS_MULTI_SHIFT_MORE = 1; //多班次

    /**
     * Self-take action codes run 1 to 7, with confirm (6) and take (7) declared last. Their
     * numbers overlap the ACTION_CODE_CONFIRM_ORDER group with other meanings: 2 refuses in both,
     * but 1 is checkout here.
     */
    int ACTION_TAKESELF_CODE_CHECKOUT_ORDER=1; //自助结账
    int ACTION_TAKESELF_CODE_REFUSE_ORDER=2; //拒绝接单
    int ACTION_TAKESELF_CODE_EXTENSION_ORDER=3; //延长配餐
    int ACTION_TAKESELF_CODE_ORDER_PRINT_SPIT=4; //预定打印分单
    int ACTION_TAKESELF_CODE_PRINT_CHECKOUT=5; //打印预结单
    int ACTION_TAKESELF_CODE_CONFIRM_ORDER = 6;//接单
    int ACTION_TAKESELF_CODE_TAKE_ORDER = 7;//配餐

}
