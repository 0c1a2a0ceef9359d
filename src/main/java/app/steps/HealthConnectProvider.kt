/*
 * Supplies a Health Connect client built from the application context and reports whether the SDK
 * can be used on this device. A created client is cached in a volatile field, so other threads see
 * it once set. Callers may set it back to null to force a rebuild on the next request.
 */
package app.steps

import android.app.Application
import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.StepsRecord
import java.util.concurrent.CancellationException

class HealthConnectProvider(application: Application) {

    private val context = application.applicationContext

    @Volatile
    var client: HealthConnectClient? = null

    val permissions: Set<String> = setOf(
        HealthPermission.getReadPermission(StepsRecord::class)
    )

    fun checkAvailability(): SyncAvailability {
        return when (HealthConnectClient.getSdkStatus(context)) {
            HealthConnectClient.SDK_AVAILABLE -> SyncAvailability.AVAILABLE
            // A provider that needs an update counts as NOT_INSTALLED, and every other status
            // counts as NOT_SUPPORTED.
            HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED ->
                SyncAvailability.NOT_INSTALLED
            else -> SyncAvailability.NOT_SUPPORTED
        }
    }

    fun getOrCreateClient(): HealthConnectClient? {
        client?.let { return it }

        // No client is built while the SDK is unavailable, and nothing is cached in that case.
        if (checkAvailability() != SyncAvailability.AVAILABLE) return null

        return try {
            HealthConnectClient.getOrCreate(context).also { client = it }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }
}
