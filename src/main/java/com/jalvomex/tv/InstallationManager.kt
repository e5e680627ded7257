/*
 * Returns an installation token, registering this installation with the API when no usable token
 * is stored. Both methods hold one shared Mutex, so concurrent callers run one after another and
 * the credential returned by registration is saved before the lock is released.
 */
package com.jalvomex.tv

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class InstallationManager(
  private val api: JalvoMexApi,
  private val store: TvLocalStore,
) {
  private val mutex = Mutex()

  suspend fun ensureToken(): String? = mutex.withLock {
    store.token() ?: store.installationId().let {
      api.register(installationRequest(it, store.recoveryProof())).data.also { dto -> store.saveCredential(dto) }.installationToken
    }
  }

  suspend fun refreshToken(rejectedToken: String?): String? = mutex.withLock {
    val currentToken = store.token()
    // A stored token other than the rejected one is still usable
    if (currentToken != null && currentToken != rejectedToken) return@withLock currentToken
    // Clearing first means that if register fails, the rejected token is no longer stored, so a
    // later ensureToken registers again.
    store.clearToken()
    store.installationId().let {
      api.register(installationRequest(it, store.recoveryProof())).data.also { dto -> store.saveCredential(dto) }.installationToken
    }
  }
}
