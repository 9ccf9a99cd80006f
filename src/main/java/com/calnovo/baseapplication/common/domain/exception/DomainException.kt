package com.calnovo.baseapplication.common.domain.exception

/** A result the domain refuses (e.g. an entitlement not granted). */
class DomainException : RuntimeException()
