package com.calnovo.sdk

/**
 * The SDK as CalnovoPro.sdk() hands it out.
 */
interface CalnovoProSDK {
    val content: CalnovoProContent
    val reader: CalnovoProReader
    val engine: CalnovoProEngine
    val preferences: CalnovoProPreferences
    val auth: CalnovoProAuth
}
