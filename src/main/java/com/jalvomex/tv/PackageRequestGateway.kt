package com.jalvomex.tv

import retrofit2.HttpException

class PackageRequestGateway(
    private val api: JalvoMexApi,
    private val installation: InstallationManager,
) {
    /**
     * One retry on 401: the token is refreshed once and the request is sent
     * again. Any other failure, or a failure of the retry, is rethrown.
     */
    suspend fun create(packageVariantId: String, requestId: String): PackageRequestDto {
        val request = CreatePackageRequestDto(packageVariantId, requestId)
        // A failure while obtaining the token happens outside the try, so it is never retried.
        val token = installation.ensureToken()
        return try {
            api.createPackageRequest("Bearer $token", request).data
        } catch (e: HttpException) {
            // Only 401 triggers a refresh. The old token is passed to refreshToken.
            if (e.code() != 401) throw e
            val refreshed = installation.refreshToken(token)
            // This is the same request object, with the same requestId. An error here propagates,
            // so no further retry happens.
            api.createPackageRequest("Bearer $refreshed", request).data
        }
    }
}
