/*
 * Builds an installation registration request: the ID and nullable recovery proof pass through
 * unchanged, device fields come from android.os.Build, and app version and build are fixed values.
 */
package com.jalvomex.tv

import android.os.Build

fun installationRequest(installationId: String, recoveryProof: String?): RegisterInstallationRequest =
    RegisterInstallationRequest(
        installationId = installationId,
        recoveryProof = recoveryProof,
        manufacturer = Build.MANUFACTURER,
        model = Build.MODEL,
        osVersion = Build.VERSION.RELEASE,
        osApiLevel = Build.VERSION.SDK_INT,
        appVersion = "0.1.0-preview",
        appBuild = 1
    )
