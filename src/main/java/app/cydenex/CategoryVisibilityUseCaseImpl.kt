/*
 * Answers whether categories should be shown by returning the configuration repository's value
 * directly, adding no logic of its own.
 */
package app.cydenex

import com.calnovo.baseapplication.common.domain.repository.configuration.ConfigurationRepository

class CategoryVisibilityUseCaseImpl(private val configurationRepository: ConfigurationRepository) :
        CategoryVisibilityUseCase {

    override fun shouldShowCategories() = configurationRepository.shouldShowCategories()
}
