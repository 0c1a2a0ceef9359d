package app.steps

class StepsRepository(
    private val provider: HealthConnectProvider,
    private val loader: StepsDataLoader,
) {
    fun checkAvailability(): SyncAvailability = provider.checkAvailability()

    /** Whether Health Connect has granted every permission that the provider asks for. */
    suspend fun hasPermissions(): Boolean {
        val client = provider.getOrCreateClient() ?: return false
        return client.permissionController.getGrantedPermissions().containsAll(provider.permissions)
    }

    suspend fun sync(): SyncResult = loader.load()
}
