/*
 * Converts RegisterInstallationRequest to and from JSON for Moshi, reading ten named fields
 * through three delegate adapters chosen by type and nullability. fromJson stores each field in a
 * local variable. It throws if installationId is absent, or if installationId, deviceType or
 * clientPlatform is JSON null. It also records in an int mask which of the other nine fields
 * appeared. When all nine appeared it calls the constructor directly; otherwise it calls Kotlin's
 * default-arguments constructor through a cached reflective lookup, so absent fields take the
 * class's defaults. toJson writes all ten fields in a fixed order.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RegisterInstallationRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RegisterInstallationRequest>() {
    /**
     * selectName returns a name's index in this list, so the when branches 0 to 9 in fromJson must
     * stay in this same order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "installationId",
            "recoveryProof",
            "manufacturer",
            "model",
            "deviceType",
            "clientPlatform",
            "osVersion",
            "osApiLevel",
            "appVersion",
            "appBuild",
        )

    /**
     * Shared by the three non-null String fields: installationId, deviceType and clientPlatform.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "installationId")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "recoveryProof")

    /**
     * Uses the boxed Integer type so that a JSON null becomes a Kotlin null for osApiLevel and
     * appBuild.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "osApiLevel")

    /**
     * The default-arguments constructor is looked up on first need and reused afterwards; volatile
     * makes the stored reference visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<RegisterInstallationRequest>? = null

    /**
     * Capacity 49 is the exact length of the result,
     * GeneratedJsonAdapter(RegisterInstallationRequest).
     */
    override fun toString(): String =
        buildString(49) {
            append("GeneratedJsonAdapter(")
            append("RegisterInstallationRequest")
            append(')')
        }

    override fun fromJson(reader: JsonReader): RegisterInstallationRequest {
        var deviceType: String? = null
        var clientPlatform: String? = null
        var manufacturer: String? = null
        var model: String? = null
        var osVersion: String? = null
        var osApiLevel: Int? = null
        var appVersion: String? = null
        var appBuild: Int? = null
        var recoveryProof: String? = null
        var installationId: String? = null

        reader.beginObject()
        // All bits start set, and reading the field at index i clears bit i for i from 1 to 9. Bit
        // 0 (installationId) is never cleared, so a set bit among 1 to 9 marks a field that was
        // absent.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // installationId takes no mask bit because it is required: a JSON null fails here,
                // and absence fails after the loop.
                0 -> {
                    installationId = this.stringAdapter.fromJson(reader)
                    if (installationId == null) {
                        throw Util.unexpectedNull("installationId", "installationId", reader)
                    }
                }

                1 -> {
                    recoveryProof = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFD.toInt()
                }

                2 -> {
                    manufacturer = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFB.toInt()
                }

                3 -> {
                    model = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFF7.toInt()
                }

                // Unlike installationId, deviceType clears a mask bit, so leaving it out falls
                // back to a constructor default, but an explicit JSON null is still rejected.
                4 -> {
                    deviceType = this.stringAdapter.fromJson(reader)
                    if (deviceType == null) {
                        throw Util.unexpectedNull("deviceType", "deviceType", reader)
                    }
                    mask = mask and 0xFFFFFFEF.toInt()
                }

                5 -> {
                    clientPlatform = this.stringAdapter.fromJson(reader)
                    if (clientPlatform == null) {
                        throw Util.unexpectedNull(
                            "clientPlatform",
                            "clientPlatform",
                            reader,
                        )
                    }
                    mask = mask and 0xFFFFFFDF.toInt()
                }

                6 -> {
                    osVersion = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFBF.toInt()
                }

                7 -> {
                    osApiLevel = this.nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFF7F.toInt()
                }

                8 -> {
                    appVersion = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFEFF.toInt()
                }

                9 -> {
                    appBuild = this.nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFDFF.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // 0xFFFFFC01 has bits 1 to 9 cleared, meaning every optional field was read. A body with
        // only installationId, deviceType and clientPlatform gives mask 0xFFFFFFCF, so the
        // reflective branch runs with bits 1, 2, 3, 6, 7, 8 and 9 still set.
        if (mask == 0xFFFFFC01.toInt()) {
            if (installationId == null) {
                throw Util.missingProperty("installationId", "installationId", reader)
            }

            // The casts hold because a matching mask proves branches 4 and 5 ran, and those
            // branches reject null.
            return RegisterInstallationRequest(
                installationId = installationId,
                recoveryProof = recoveryProof,
                manufacturer = manufacturer,
                model = model,
                deviceType = deviceType as String,
                clientPlatform = clientPlatform as String,
                osVersion = osVersion,
                osApiLevel = osApiLevel,
                appVersion = appVersion,
                appBuild = appBuild,
            )
        } else {
            // The parameters are the ten fields, then an int mask and Moshi's marker type,
            // matching the synthetic constructor Kotlin emits for default arguments.
            val localConstructor =
                this.constructorRef ?: RegisterInstallationRequest::class.java
                    .getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.javaObjectType,
                        String::class.java,
                        Int::class.javaObjectType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also {
                        this.constructorRef = it
                    }
            // This check runs after the lookup, so even a failing parse caches the constructor.
            if (installationId == null) {
                throw Util.missingProperty("installationId", "installationId", reader)
            }
            // Absent fields are passed as null, but their mask bits remain set, so the constructor
            // uses their defaults instead; the trailing null fills the marker parameter.
            return localConstructor.newInstance(
                installationId,
                recoveryProof,
                manufacturer,
                model,
                deviceType,
                clientPlatform,
                osVersion,
                osApiLevel,
                appVersion,
                appBuild,
                mask,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: RegisterInstallationRequest?,
    ) {
        // Only non-null values are accepted; wrap the adapter with nullSafe() to write null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All ten names are always written, and whether null values appear depends on the writer's
        // serializeNulls setting.
        writer.beginObject()
        writer.name("installationId")
        this.stringAdapter.toJson(writer, value_.installationId)
        writer.name("recoveryProof")
        this.nullableStringAdapter.toJson(writer, value_.recoveryProof)
        writer.name("manufacturer")
        this.nullableStringAdapter.toJson(writer, value_.manufacturer)
        writer.name("model")
        this.nullableStringAdapter.toJson(writer, value_.model)
        writer.name("deviceType")
        this.stringAdapter.toJson(writer, value_.deviceType)
        writer.name("clientPlatform")
        this.stringAdapter.toJson(writer, value_.clientPlatform)
        writer.name("osVersion")
        this.nullableStringAdapter.toJson(writer, value_.osVersion)
        writer.name("osApiLevel")
        this.nullableIntAdapter.toJson(writer, value_.osApiLevel)
        writer.name("appVersion")
        this.nullableStringAdapter.toJson(writer, value_.appVersion)
        writer.name("appBuild")
        this.nullableIntAdapter.toJson(writer, value_.appBuild)
        writer.endObject()
    }
}
