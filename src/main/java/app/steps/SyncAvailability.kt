package app.steps

enum class SyncAvailability {
    AVAILABLE,
    NOT_INSTALLED,
    NOT_SUPPORTED,
}
