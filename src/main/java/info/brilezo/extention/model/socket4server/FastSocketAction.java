package info.brilezo.extention.model.socket4server;

/**
 * Action codes used on the socket link. Each value must stay unique and agree with the peer, since
 * a message's meaning depends only on its number.
 */
public interface FastSocketAction {
    // 基本类型
    public static final int ACTION_SOCKET_END = -1;//结束线程

    // 心跳类
    public static final int ACTION_HEART_SERVER2CLIENT = 1;//心跳请求 服务器 -> 客户端
    public static final int ACTION_HEART_CLIENT2SERVER = 2;//心跳回应 客户端 -> 服务器

    // 消息类
    public static final int ACTION_MESSAGE_LOGIN = 3;//消息服务-登录 客户端 -> 服务器
    public static final int ACTION_MESSAGE_LOGOUT = 4;//消息服务-注销 客户端 -> 服务器

    // 文件类
    public static final int ACTION_FILE_LOGIN = 5;//文件服务-登录 客户端 -> 服务器
    public static final int ACTION_FILE_LOGOUT = 6;//文件服务-注销 客户端 -> 服务器
    public static final int ACTION_FILE_FROM_SERVER = 7;//下载文件 服务器 -> 客户端
    public static final int ACTION_FILE_FROM_CLIENT = 8;//上传文件 客户端 -> 服务器


   public  static  final int ACTION_MESSAGE_LOGIN_BY_CARD = 9; // 消息服务-卡上单独登录,卡上多开socket

}
