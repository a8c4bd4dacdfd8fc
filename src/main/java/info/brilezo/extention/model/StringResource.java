package info.brilezo.extention.model;

/**
 * <p>数据缓存目录<br>
 * 配置项<br>
 * 用户操作<br>
 * 中英文信息的资源键<br>
 */
public interface StringResource {
    /** 默认图标 */
    String DEFAULT_ICON = "default_icon.png";
    /** 打印单缓存目录 */
    String DATA_CACHE_PRINTER = "data/cache/print";
    /** 下载缓存目录 */
    String DATA_CACHE_DOWNLOAD = "data/cache/download";
    /** 更新缓存目录 */
    String DATA_CACHE_UPDATE = "data/cache/update";
    /** 图片缓存目录 */
    String DATA_CACHE_IMAGE = "data/cache/image";
    /** 媒体缓存目录 */
    String DATA_CACHE_MEDIA = "data/cache/media";

    /** 服务器地址 */
    String SERVER_IP = "server_ip";
    /** 服务器端口 */
    String SERVER_PORT = "server_port";
    /** 响应语言 */
    String LANGUAGE = "language";
    /** 是否首次启动 */
    String IS_FIRST = "is_first";
    /** 应用编号 */
    String APP_ID = "app_id";
    /** 应用授权 */
    String APP_SECRET = "app_secret";
    /** 同步数据 */
    String GET_DATA = "get_data";
    /** 数据库版本 */
    String DATABASE_VERSION = "database_version";
    /** 应用标题 */
    String APP_TITLE = "app_title";

    /** 数据库已连接 */
    String DB_CONNECT = "db_connect";
    /** 数据库已断开 */
    String DB_DISCONNECT = "db_disconnect";
    /** 数据库异常 */
    String DB_ERROR_0 = "db_error_0";
    /** 数据库密码错误 */
    String DB_ERROR_1045 = "db_error_1045";
    /** 数据库名称错误 */
    String DB_ERROR_1049 = "db_error_1049";
    /** 数据库未知错误 */
    String DB_ERROR_ = "db_error_";
    /** 数据库操作结果 */
    String DB_MESSAGE = "db_message";

    /** 允许获取读取权限 */
    String RE_AGREED = "re_agreed";
    /** 程序获取权限才能使用正常的功能 */
    String RE_AGREED_MESSAGE = "re_agreed_message";
    /** 请审查程序 */
    String RE_PLEASE_CODE = "re_please_code";
    /** 查看代码 */
    String RE_CODE = "re_code";
    /** 提示数据库配置文件为空 */
    String RE_CODE_EMPTY = "re_code_empty";
    /** 提示数据库配置名称为空 */
    String RE_DATABASE_EMPTY = "re_database_name_not_empty";
    /** 提示是否离开程序页面 */
    String RE_IF_LEAVE = "re_if_leave";
    /** 提示 */
    String PROMPT = "prompt";
    /** 确认 */
    String CONFIRM = "confirm";
    /** 取消 */
    String CANCEL = "cancel";
    /** 继续 */
    String GO2NEXT = "go2next";
    /** 是否退出 */
    String IF_EXIT = "if_exit";

    /** 获取门店信息 */
    String GET_SUBBRANCH = "get_subbranch";
    /** 获取门店设置 */
    String GET_SUBBRANCH_SETTING = "get_subbranch_setting";
    /** 获取门店菜单 */
    String GET_SUBBRANCH_MODULES = "get_subbranch_modules";
    /** 获取门店餐区 */
    String GET_SUBBRANCH_FLOOR = "get_subbranch_floor";
    /** 获取门店餐桌 */
    String GET_SUBBRANCH_TABLE = "get_subbranch_table";
    /** 获取门店收银台位 */
    String GET_SUBBRANCH_CASHBOX = "get_subbranch_cashbox";

    /** 获取会员信息 */
    String GET_MEMBER_INFO = "get_member_info";
    /** 获取会员等级 */
    String GET_MEMBER_LEVEL = "get_member_level";
    /** 获取会员钱包记录 */
    String GET_MEMBER_WALLET_RECORD = "get_member_wallet_record";
    /** 获取会员充值设置 */
    String GET_MEMBER_RECHARGE_SETTING = "get_member_recharge_setting";
    /** 获取会员收货地址 */
    String GET_MEMBER_ADDRESS = "get_member_address";

    /** 获取支付方式 */
    String GET_PAY_METHOD = "get_pay_method";
    /** 获取原因数据字典 */
    String GET_DICT_REASON = "get_dict_reason";
    /** 获取下单用户列表 */
    String GET_BUYER_LIST = "get_buyer_list";
    /** 获取通知列表 */
    String GET_NOTIFY_LIST = "get_notify_list";
    /** 获取公告 */
    String GET_NOTICE_DATA = "get_notice_data";

    /** 获取排队参数 */
    String GET_QUEUE_SETTING = "get_queue_setting";
    /** 获取排队餐桌 */
    String GET_QUEUE_TABLE = "get_queue_table";
    /** 获取工作记录详情 */
    String GET_WORK_RECORD_DETAIL = "get_work_record_detail";
    /** 获取排队订单 */
    String GET_QUEUE_ORDER = "get_queue_order";

    /** 获取产品制作数据 */
    String GET_PRODUCT_MAKE = "get_product_make";
    /** 获取产品种类数据 */
    String GET_PRODUCT_CATEGORY = "get_product_category";
    /** 获取产品销售数据 */
    String GET_PRODUCT_DATA = "get_product_data";
    /** 获取产品做法数据 */
    String GET_PRODUCT_METHOD = "get_product_method";

    /** 获取职员账号 */
    String GET_STAFF_ACCOUNT = "get_staff_account";
    /** 获取工作记录 */
    String GET_WORK_RECORD = "get_work_record";
    /** 获取工作时间 */
    String GET_WORK_TIME = "get_work_time";

    /** 获取订单时间 */
    String GET_ORDER_TIME = "get_order_time";
    /** 获取订单详情 */
    String GET_ORDER_INFO = "get_order_info";
    /** 获取订单地址 */
    String GET_ORDER_ADDRESS = "get_order_address";
    /** 获取订单明细 */
    String GET_ORDER_DETAIL = "get_order_detail";
    /** 获取订单明细属性 */
    String GET_ORDER_DETAIL_PROPERTY = "get_order_detail_property";
    /** 获取订单明细做法 */
    String GET_ORDER_DETAIL_METHOD = "get_order_detail_method";
    /** 获取订单交易 */
    String GET_ORDER_TRADE = "get_order_trade";
    /** 获取订单交易明细 */
    String GET_ORDER_TRADE_DETAIL = "get_order_trade_detail";
    /** 获取订单退款 */
    String GET_ORDER_REFUND = "get_order_refund";

    /** 获取打印机列表 */
    String GET_PRINTER_LIST = "get_printer_list";
    /** 获取打印模板 */
    String GET_PRINTER_TEMPLATE = "get_printer_template";
    /** 获取打印机开关 */
    String GET_PRINTER_SWITCH = "get_printer_switch";
    /** 获取打印机设置 */
    String GET_PRINTER_SETTTING = "get_printer_settting";

    /** 获取营销秒杀活动 */
    String GET_MARKET_SECOND_KILL_ACTIVITY = "get_market_second_kill_activity";
    /** 获取营销秒杀活动商品 */
    String GET_MARKET_SECOND_KILL_PRODUCT = "get_market_second_kill_product";
    /** 获取营销大转盘抽奖活动 */
    String GET_MARKET_LUCKY_DRAW_ACTIVITY = "get_market_lucky_draw_activity";
    /** 获取营销大转盘抽奖活动商品 */
    String GET_MARKET_LUCKY_DRAW_PRODUCT = "get_market_lucky_draw_product";
    /** 获取营销大转盘抽奖活动中奖记录 */
    String GET_MARKET_LUCKY_DRAW_RECORD = "get_market_lucky_draw_record";
    /** 获取营销秒杀活动抢购记录 */
    String GET_MARKET_SECOND_KILL_RECORD = "get_market_second_kill_record";

    /** 打印机状态 */
    String BUTTON_PRINTER_STATUS = "button_printer_status";
    /** 打印机缓存 */
    String BUTTON_PRINTER_CACHE = "button_printer_cache";
    /** 个打单 */
    String LABEL_CHECKRD_NUM = "label_checkrd_num";
    /** 在售中 */
    String BUTTON_SALEING = "button_saleing";
    /** 已售罄 */
    String BUTTON_SOLD_OUT = "button_sold_out";
    /** 上架 */
    String BUTTON_SHELVES = "button_shelves";
    /** 有会员折扣 */
    String LABEL_FOOD_FAVORABLE = "label_food_favorable";
    /** 原价【label_food_original_price】 */
    String LABEL_FOOD_ORIGINAL_PRICE = "label_food_original_price";
    /** 折【label_food_discount】 */
    String LABEL_FOOD_DISCOUNT = "label_food_discount";
    /** 售价【label_food_price】 */
    String LABEL_FOOD_PRICE = "label_food_price";
    /** 请选择菜品 */
    String DIALOG_SELECT_PRODUECT = "dialog_select_produect";
    /** 折扣不能小于{} */
    String DIALOG_EXCEED_MIN_DISCOUNT = "dialog_exceed_min_discount";
    /** 折扣不能大于{} */
    String DIALOG_EXCEED_MAX_DISCOUNT = "dialog_exceed_max_discount";
    /** 所有【printer_cache_all】个 */
    String PRINTER_CACHE_ALL = "printer_cache_all";
    /** 已打印【printer_cache_printed】个 */
    String PRINTER_CACHE_PRINTED = "printer_cache_printed";
    /** 未打印【printer_cache_unprinted】个 */
    String PRINTER_CACHE_UNPRINTED = "printer_cache_unprinted";

    /** 查询排队流水号【labelfiled_queue_query_no】 */
    String LABELFILED_QUEUE_QUERY_NO = "labelfiled_queue_query_no";
    /** 查询排队手机号【labelfiled_queue_query_phone_num】 */
    String LABELFILED_QUEUE_QUERY_PHONE_NUM = "labelfiled_queue_query_phone_num";
    /** 排队【label_lineup_summary_lineuping】【wepeople】桌 */
    String LABEL_LINEUP_SUMMARY_LINEUPING = "label_lineup_summary_lineuping";
    /** 用餐【label_lineup_summary_dining】【wepeople】桌 */
    String LABEL_LINEUP_SUMMARY_DINING = "label_lineup_summary_dining";
    /** 无效 */
    String LABEL_LINEUP_SUMMARY_INVALID = "label_lineup_summary_invalid";
    /** 请选中需要处理的数据 */
    String DIALOG_SELECT_NULL = "dialog_select_null";
    /** 叫号失败，【dialog_take_no_succeed】门店未设置打印模板。 */
    String DIALOG_TAKE_NO_SUCCEED = "dialog_take_no_succeed";
    /** 所有会员 */
    String LABEL_ALL_MEMBER = "label_all_member";
    /** 没有查询到对应的数据 */
    String DIALOG_RESULT_NULL = "dialog_result_null";
    /** 已激活 */
    String LABEL_ACTIVATION = "label_activation";
    /** 未激活 */
    String LABEL_UNACTIVATION = "label_unactivation";
    /** 删除成功 */
    String DIALOG_DEL_SUCCEED = "dialog_del_succeed";
    /** 搜索会员手机号、会员姓名 */
    String TEXTFIELD_MEMBERS_QUERY_NO = "textfield_members_query_no";
    /** 请输入查询手机号 */
    String LABEL_FIELD_QUEUE_PHONE_NUM = "label_field_queue_phone_num";
    /** 现金支付 */
    String TOP_UP_CASH_PAY = "top_up_cash_pay";
    /** 银联支付 */
    String TOP_UP_UNIONPAY_PAY = "top_up_unionpay_pay";
    /** 请输入会员编号或连接外接扫描仪扫描二维码 */
    String DIALOG_PLEASE_INPUT_MEMBER_NUMBER = "dialog_please_input_member_number";
    /** 该设备无法读卡或扫描二维码 */
    String DIALOG_CANT_COMMIT = "dialog_cant_commit";
    /** 会员编号不存在或会员未激活 */
    String DIALOG_MEMBER_NUMBER_INEXISTENCE = "dialog_member_number_inexistence";
    /** 该充值卡已被使用 */
    String LABEL_CARD_USED = "label_card_used";
    /** 读卡成功，请按确认键进行充值 */
    String LABEL_CARD_READ_SUCCEED = "label_card_read_succeed";
    /** 请刷会员卡 */
    String LABEL_BEFORE_SWIPING_CARD = "label_before_swiping_card";
    /** 请在线读取会员充值卡 */
    String DIALOG_BEFORE_READ_CARD = "dialog_before_read_card";
    /** 手机号码格式有误 */
    String DIALOG_PHONE_ILLEGAL = "dialog_phone_illegal";
    /** 支付密码不能为空 */
    String DIALOG_PAY_PWD_NOT_NULL = "dialog_pay_pwd_not_null";
    /** 会员编号查询 */
    String COMBOBOX_MUNBER_QUERY = "combobox_munber_query";
    /** 手机号码查询 */
    String COMBOBOX_PHONE_QUERY = "combobox_phone_query";
    /** 刷卡查询 */
    String COMBOBOX_SWIPING_CARD_QUERY = "combobox_swiping_card_query";
    /** 输入手机号码 */
    String PROMPT_TEXT_INPUT_PHONE = "prompt_text_input_phone";
    /** 查询值不能为空 */
    String DIALOG_QUERY_VALUE_NOT_NULL = "dialog_query_value_not_null";
    /** 查询结果不存在或会员未激活 */
    String DIALOG_RESULT_INEXISTENCE_INPUT_AGAIN = "dialog_result_inexistence_input_again";
    /** 使用会员支付,密码错误请重新输入 */
    String DIALOG_UES_MEMBER_PAY = "dialog_ues_member_pay";
    /** 余额不足 */
    String DIALOG_NOT_SUFFICIENT_FUNDS = "dialog_not_sufficient_funds";
    /** 支付密码错误,请重新输入 */
    String DIALOG_PAY_PWD_ERROR = "dialog_pay_pwd_error";
    /** 请输入会员相关信息 */
    String DIALOG_ENTERING_MEMBER_INFO = "dialog_entering_member_info";
    /** 会员卡信息不存在 */
    String DIALOG_MEMBER_CARD_INEXISTENCE = "dialog_member_card_inexistence";
    /** 请输入就餐人数 */
    String DIALOG_INPUT_PEOPLE_COUNT = "dialog_input_people_count";
    /** 暂无网络，无法获取会员信息，将此购买内容计入线下消费记录中，待有网络时，请跟新消费记录同步到后台。 */
    String DIALOG_NOT_NETWORK_PASS_UPDATE = "dialog_not_network_pass_update";
    /** 没有查询到否员相关信息，请更新会员信息 */
    String DIALOG_NOT_FOUND_MEMBER_INFO = "dialog_not_found_member_info";
    /** 请输入完整信息 */
    String DIALOG_INPUT_COMPLETION_INFO = "dialog_input_completion_info";
    /** 手机号码格式错误 */
    String DIALOG_PHONE_FORMAT_ERROR = "dialog_phone_format_error";
    /** 男 */
    String LABEL_MALE = "label_male";
    /** 女 */
    String LABEL_FEMALE = "label_female";
    /** 密码不能为空 */
    String DIALOG_PWD_NOT_NULL = "dialog_pwd_not_null";
    /** 服务器脱机状态不能执行当前命令 */
    String DIALOG_CONSTRAINT_OFFLINE = "dialog_constraint_offline";
    /** 已超过考勤时间,无法签到 */
    String DIALOG_TIMEOUT_NOT_OFF_DUTY = "dialog_timeout_not_off_duty";
    /** 密码错误无法签出 */
    String DIALOG_PWD_ERROR = "dialog_pwd_error";
    /** 与服务器连接失败 */
    String DIALOG_SERVER_LINK_FAIL = "dialog_server_link_fail";
    /** 关闭 */
    String TB_SWITCH_CLOSE = "tb_switch_close";
    /** 打开 */
    String TB_SWITCH_OPEN = "tb_switch_open";
    /** 没开 */
    String TB_SWITCH_NOT_OPEN = "tb_switch_not_open";
    /** 禁用 */
    String TB_SWITCH_DISABLED = "tb_switch_disabled";
    /** 默认打开 */
    String TB_SWITCH_DEFAULT_OPEN = "tb_switch_default_open";
    /** 当前不支持开台 */
    String DIALOG_NONSUPPORT_TABLE_MODEL = "dialog_nonsupport_table_model";
    /** 继续点单 */
    String PHONE_CONTINUE_ORDER = "phone_continue_order";
    /** 前台结账 */
    String PHONE_CASHIER = "phone_cashier";
    /** 请选择待结账单 */
    String UNSETTLED_ACCOUNT_PRINT_MODEL = "unsettled_account_print_model";
    /** 请先点餐后再提交！ */
    String DIALOG_CURRENT_FOOD_COUNT_ZERO = "dialog_current_food_count_zero";
    /** 是 */
    String YES = "yes";
    /** 否 */
    String NO = "no";
    /** 堂食消费 */
    String EAT_IN_CONSUMPTION = "eat_in_consumption";
    /** 外卖消费 */
    String TAKE_OUT_CONSUMPTION = "take_out_consumption";
    /** 预约消费 */
    String SUBSCRIBE_CONSUMPTION = "subscribe_consumption";
    /** 排队消费 */
    String LINEUP_CONSUMPTION = "lineup_consumption";
    /** 退款消费 */
    String REFUND_CONSUMPTION = "refund_consumption";
    /** 新订单 */
    String LABEL_NEW_ORDER = "label_new_order";
    /** 已读 */
    String TOGGLEBUTTON_READED = "togglebutton_readed";
    /** 未读 */
    String TOGGLEBUTTON_UNREADED = "togglebutton_unreaded";
    /** 未处理 */
    String LABEL_UNTREATED = "label_untreated";
    /** 拉取数据 */
    String BUTTON_PULL_DATA = "button_pull_data";
    /** 未开启 */
    String BUTTON_NOT_OPEN = "button_not_open";
    /** 折扣设置错误 */
    String DIALOG_INPUT_DISCOUNT_ERROR = "dialog_input_discount_error";
    /** 没有抹零操作权限 */
    String DIALOG_MOLING_PERMISSION_DENIED = "dialog_moling_permission_denied";
    /** 抹零不能多于总数 */
    String DIALOG_PERFECTING_OUT_OF_RUN = "dialog_perfecting_out_of_run";
    /** 请选择或输入免单原因 */
    String DIALOG_CHOICE_FREE_ORDER_REASON = "dialog_choice_free_order_reason";
    /** 设置应收金额错误 */
    String DIALOG_INPUT_AMOUNT_RECEIVABLE_ERROR = "dialog_input_amount_receivable_error";
    /** 会员卡余额【member_card_balance】 */
    String MEMBER_CARD_BALANCE = "member_card_balance";
    /** 确认退款 */
    String COMFIRM_REFUND = "comfirm_refund";
    /** 取消退款 */
    String CANCEL_REFUND = "cancel_refund";
    /** 接单 */
    String COMFIRM_ORDER_RECEIVING = "comfirm_order_receiving";
    /** 拒绝 */
    String DECLINE_ORDER_RECEIVING = "decline_order_receiving";
    /** 打印订单 */
    String BTN_PRINT_ORDER = "btn_print_order";
    /** 取消订单 */
    String BTN_CANCEL_ORDER = "btn_cancel_order";
    /** 开始配送 */
    String BTN_START_DELIVERY = "btn_start_delivery";
    /** 完成订单 */
    String BTN_CLOSE_THE_DEAL = "btn_close_the_deal";
    /** 此订单为微信公众号小程序订单，您需要在24小时之内在微信公众号后台退款。 */
    String TIPS_CANCEL_ORDER_WX = "tips_cancel_order_wx";
    /** 此订单为微信公众号小程序订单，您需要在24小时之内在微信公众号和支付机构后台退款。 */
    String TIPS_CANCEL_ORDER_NORMAL = "tips_cancel_order_normal";
    /** 已下班 */
    String DIALOG_ALREADY_OFF_DUTY = "dialog_already_off_duty";
    /** 无法下班需要下班组织: \n·仍有正在进行的对吃单 \n·仍有未退款的单\n·仍有堂食在座的订单\n·设备有未上传资料 */
    String DIALOG_CAN_NOT_OFF_DUTY = "dialog_can_not_off_duty";
    /** 仍有未退款的单 */
    String DIALOG_HAVE_TAKESEKF = "dialog_have_takesekf";
    /** 仍有堂食在座的订单 */
    String DIALOG_HAVE_EATIN = "dialog_have_eatin";
    /** 是否进入下班流程？ */
    String DIALOG_ALERM_OFF_DUTY = "dialog_alerm_off_duty";
    /** 正常 */
    String LABEL_NORMAL = "label_normal";
    /** 断开连接 */
    String LABEL_DISCONNECT = "label_disconnect";
    /** 订单查找 */
    String ORDER_SEARCH = "order_search";
    /** 请输入订单号 */
    String MEESAGE_INPUT_ORDER_NO = "meesage_input_order_no";
    /** 未结账 */
    String LABEL_NOT_CHECK_OUT = "label_not_check_out";
    /** 设置失败，指定的原始台位操作的订单未执行结账，无法设置 */
    String DIALOG_NOT_TURN_TABLE = "dialog_not_turn_table";
    /** 操作失败，订单未执行结账 */
    String DIALOG_ORDER_NOT_CHECK_OUT = "dialog_order_not_check_out";
    /** 没有反审核权限。 */
    String DIALOG_NOT_CHECK_OUT_PERMISSION = "dialog_not_check_out_permission";
    /** 有关联订单不能进行反审核操作。 */
    String DIALOG_CANT_ANTI_CHECK_OUT = "dialog_cant_anti_check_out";
    /** 此订单为、微信公众号小程序订单，您需要在24小时之内在微信公众号后台退款。 */
    String TIPS_DECLINE_ORDER_WX = "tips_decline_order_wx";
    /** 此订单为、微信公众号小程序订单，您需要在24小时之内在微信公众号和支付机构后台退款。 */
    String TIPS_CANCEL_ORDER = "tips_cancel_order";
    /** 已处理 */
    String BUTTON_NOTICE_PROCESSED = "button_notice_processed";
    /** 未处理 */
    String BUTTON_NOTICE_UNTREATED = "button_notice_untreated";
}
