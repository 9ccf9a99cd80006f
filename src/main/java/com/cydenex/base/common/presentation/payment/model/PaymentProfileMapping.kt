/*
 * Maps payment profile DTOs to view profiles. A null list gives an empty one, and the provider
 * falls back to the type. Each profile is marked valid.
 */
package com.cydenex.base.common.presentation.payment.model

import app.payment.model.UserPaymentProfile
import data.remote.commerce.dto.PaymentProfileDto

fun convertUserPaymentProfileDtoToView(profiles: List<PaymentProfileDto>?): List<UserPaymentProfile> =
    profiles.orEmpty().map {
        UserPaymentProfile(it.id, it.firstName, it.lastName, it.email, it.address, it.city, it.postalCode,
            it.countryCode, it.provinceCode, it.provider ?: it.type, it.last, emailPaypal = it.email, isValid = true)
    }
