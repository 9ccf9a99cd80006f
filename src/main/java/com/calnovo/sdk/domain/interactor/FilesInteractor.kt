/*
 * An interface and its implementation, both without members.
 */
package com.calnovo.sdk.domain.interactor

interface FilesInteractor

class FilesInteractorImpl : FilesInteractor
