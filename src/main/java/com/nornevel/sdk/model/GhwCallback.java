package com.nornevel.sdk.model;

/**
 * 回调接口基类
 *
 * @param <T>
 */
public interface GhwCallback<T> {

  //成功,公用
  int CODE_SUCCESS = 0x1000;
  //未初始化 公用
  int CODE_SDK_UNINITIALIZED = 0x1001;
  //无内容,没有权限
  int CODE_NO_PERMISSTION = 0x1005;
  //异常
  int CODE_EXCEPTION = 0x1006;
  //取消 公用
  int CODE_CANCELED = 0x1007;
  //文件超出上限
  int CODE_FILE_SIZE_LIMIT = 0x1008;
  //操作错误
  int CODE_ERROR = 0x1009;

  //不支持的类型
  int CODE_CONTENT_CAN_NOT_BE_SHARED = 0x1002;
  // SDK Log in failed
  int CODE_LOGIN_FAILURE = 0X4;
  //SDK need log in before to do operations
  int CODE_UNLOGIN = 0x3;
  //出现参数格式错误,请检查参数
  int CODE_SDK_APPID_ERROR = 0x1010;
  //SIGN签名错误
  int CODE_SDK_SIGN_ERROR = 0x1011;
  //超时
  int CODE_SDK_TIMEOUT_ERROR = 0x1012;
  //账号已经被第三方认证帐号绑定了
  int CODE_ACCOUNT_BOUND_BY_OTHERS = 0x1015;
  //用户已经绑定了该第三方帐号，不需要再次绑定
  int CODE_PLATFORM_BOUND_ALREADY = 0x1013;
  //用户不存在。这一般是要使用该用户的UserId进行第三方平台帐号登录，但是SDK服务器无此用户
  int CODE_USER_NOT_FOUND = 0x1014;
  //缺少Google Play服务。
  int CODE_GOOGLE_SERVICE_MISSING = 0x1016;
  //Google Play服务正在更新
  int CODE_GOOGLE_SERVICE_UPDATING = 0x1017;
  //Google Play服务版本需要被更新
  int CODE_GOOGLE_SERVICE_VERSION_UPDATE_REQUIRED = 0x1018;
  //Google Play服务被禁用
  int CODE_GOOGLE_SERVICE_DISABLED = 0x1019;

  /**
   * Codes continue in hex, so after 0x1019 comes 0x1020 (decimal 4128), leaving 0x101A to 0x101F
   * unused; a new code must not reuse an existing value.
   */
  int CODE_GOOGLE_SERVICE_INVALID = 0x1020;


  /**
   * 操作成功回调接口
   * @param code 返回码
   * @param msg 描述信息
   * @param result 操作数据
   */
  void onSuccess(int code, String msg, T result);

  /**
   * 操作取消回调接口
   */
  void onCancel();

  /**
   * 操作失败回调接口
   * @param code 错误码
   * @param msg 描述信息
   * @param throwable 异常信息
   */
  void onError(int code, String msg, Throwable throwable);
}
