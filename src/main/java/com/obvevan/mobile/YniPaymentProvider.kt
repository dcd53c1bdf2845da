/*
 * Suspending contract: create a payment for an amount, currency and reference, then query status
 * by id.
 */
package com.obvevan.mobile

interface YniPaymentProvider {
    suspend fun createPayment(amountMinor: Long, currency: String, reference: String): String
    suspend fun paymentStatus(paymentId: String): String
}
