/*
 * Wraps an error code and message; errorMsg is also passed on as the Exception message.
 */
package com.renrato.nova.sdk.exceptions

/**
 * 请求异常信息
 */
class NovaApiException constructor(
    val errorCode: String,
    val errorMsg: String
) : Exception(errorMsg) {

  override fun toString(): String {
    return "访问失败，$errorMsg($errorCode)"
  }

  constructor(exceptionType: NovaApiExceptionType) : this(
      errorCode = exceptionType.errorCode,
      errorMsg = exceptionType.errorMsg
  )

  /**
   * Keeps the type's code but uses the caller's text.
   */
  constructor(exceptionType: NovaApiExceptionType, message: String) : this(
      errorCode = exceptionType.errorCode,
      errorMsg = message
  )

}
