/*
 * Answers includeStories with a fixed true.
 */
package com.calnovo.sdk.data.configuration

import com.calnovo.sdk.domain.repository.ConfigurationRepository

class ConfigurationRepositoryImpl : ConfigurationRepository {
    override val includeStories = true
}
