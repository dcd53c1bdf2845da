/*
 * An exception carrying a numeric status and a string code, whose message shows only the status.
 */
package com.obvevan.mobile

class YniApiException(val status: Int, val code: String) : Exception("Service request failed ($status)")
