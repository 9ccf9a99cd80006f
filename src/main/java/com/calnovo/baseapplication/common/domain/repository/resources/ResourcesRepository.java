/*
 * Looks up a string by its Android resource id, without the caller holding a Context.
 */
package com.calnovo.baseapplication.common.domain.repository.resources;

public interface ResourcesRepository {

    String getString(int resId);
}
