package com.jalvomex.tv

import android.os.Build

/**
 * Pairs the installation id with device details from Build. recoveryProof may be null.
 */
fun installationRequest(installationId: String, recoveryProof: String?): RegisterInstallationRequest =
    RegisterInstallationRequest(
        installationId = installationId,
        recoveryProof = recoveryProof,
        manufacturer = Build.MANUFACTURER,
        model = Build.MODEL,
        androidVersion = Build.VERSION.RELEASE,
        sdkInt = Build.VERSION.SDK_INT,
        appVersionName = "0.1.0-preview",
        appVersionCode = 1
    )
