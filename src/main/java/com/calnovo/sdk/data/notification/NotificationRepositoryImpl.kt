package com.calnovo.sdk.data.notification

import android.app.Application
import com.calnovo.sdk.domain.repository.NotificationRepository

class NotificationRepositoryImpl(private val application: Application) : NotificationRepository
