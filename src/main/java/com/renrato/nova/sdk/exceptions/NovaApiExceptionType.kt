package com.renrato.nova.sdk.exceptions

/**
 * 请求异常类型
 */
enum class NovaApiExceptionType(val errorCode: String, val errorMsg: String) {

  /**
   * 未知错误
   */
  Unknown("1000", "未知错误"),

  /**
   * 协议错误
   */
  ProtocolError("1001", "数据错误，请稍后重试"),

  /**
   * 请求超时
   */
  TimeOut("1002", "网络请求超时，请检查网络"),

  /**
   * 网络异常，通常认为是由于网络异常引起
   */
  ResponseException("1010", "网络异常，请稍后重试"),

  /**
   * 网络异常，无法访问
   */
  NetworkException("1003", "网络异常，请检查本地网络"),

}
