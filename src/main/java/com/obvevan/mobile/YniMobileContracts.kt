/*
 * Turns failures into user-facing text and counts the Unicode code points in a string.
 */
package com.obvevan.mobile

/**
 * Branches are tried from top to bottom, so code checks win over status checks. A YniApiException
 * with status 404 and code otp_expired gets the expiry text. Other 4xx statuses fall to the
 * generic text, so 403 gives "Check your details". Any 5xx or any other Throwable gets the
 * connection message.
 */
fun Throwable.userMessage(): String = when {
    this is YniApiException && code == "email_service_not_ready" ->
        "Email verification is not available on the server yet. Your account was not created."
    this is YniApiException && code in listOf("social_service_not_ready", "wrong_feed") ->
        "This feed needs a server update. Publishing is unavailable."
    this is YniApiException && code == "otp_expired" ->
        "This code has expired. Request a new code."
    this is YniApiException && code == "otp_invalid" ->
        "This code is not valid. Check the code and try again."
    this is YniApiException && status == 401 ->
        "Sign-in failed or your session has ended. Please sign in again."
    this is YniApiException && status == 409 ->
        "This Yni ID or email is already in use."
    this is YniApiException && status == 429 ->
        "Too many requests. Please wait before trying again."
    this is YniApiException && status == 404 ->
        "This service is not available on the server yet."
    this is YniApiException && status in 400..499 ->
        "Check your details and try again."
    else ->
        "Could not connect to this service. Your unsent content is kept here."
}

/**
 * A valid high-low surrogate pair counts once and an unpaired surrogate also counts once. So "a"
 * followed by one emoji gives 2, while length gives 3.
 */
fun String.unicodeLength(): Int {
    var units = 0
    var index = 0
    while (index < length) {
        val value = this[index]
        index += if (value.isHighSurrogate() && index + 1 < length && this[index + 1].isLowSurrogate()) 2 else 1
        units += 1
    }
    return units
}
