/*
 * Checks SecureFileStore, and the StorageUsageCalculator built on it, under Robolectric. The store
 * encrypts named files and refuses unsafe or over-long names and text. It deletes files it cannot
 * decrypt or whose size is out of range, while a keystore that fails to load leaves the file in
 * place. When created, the calculator removes old database and datastore files. It also parses the
 * steps file into a StepSummary and adds up the bytes in the app's file, database and cache.
 */
package app.steps

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.Security
import java.security.cert.Certificate
import java.util.Collections
import java.util.Date
import java.util.Enumeration

/** The encrypted store and the storage use that it rests on. */
@RunWith(RobolectricTestRunner::class)
class SecureStoreTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var store: SecureFileStore
    private val steps = "stepslife_steps.enc"

    @Before
    fun setUp() {
        AppHost.install()
        store = SecureFileStore.COMPANION.create(app)
    }

    @Test
    fun roundTripsAndRefusesBadNames() {
        assertTrue(store.writeText(steps, "today=1"))
        assertEquals("today=1", store.readDecrypted(steps))
        // The plain text does not appear in the bytes on disk.
        assertFalse(store.getFile(steps).readText().contains("today"))
        // Separators, a double dot anywhere, an empty name and a 65-character name are each
        // refused for both writing and reading.
        for (name in listOf("../x", "a/b", "a..b", "", "x".repeat(65))) {
            assertFalse(name, store.writeText(name, "x"))
            assertNull(name, store.readDecrypted(name))
        }
    }

    @Test
    fun wipesDamagedForeignAndOversizedFiles() {
        store.writeText(steps, "today=1")
        val file = store.getFile(steps)
        val bytes = file.readBytes()
        // One changed byte makes decryption fail, and the store then deletes the file.
        bytes[bytes.size - 1] = (bytes[bytes.size - 1] + 1).toByte()
        file.writeBytes(bytes)
        assertNull(store.readDecrypted(steps))
        assertFalse(file.exists())

        // Sizes one under the minimum, 64 bytes and one past 1,048,576 each give null and lose the
        // file.
        for (size in listOf(SecureFileStore.MIN_FILE_SIZE - 1, 64, 1048577)) {
            file.writeBytes(ByteArray(size) { 7 })
            assertNull(store.readDecrypted(steps))
            assertFalse(file.exists())
        }
        // The limit is 524,288 characters: one more is refused, and exactly that many is written.
        assertFalse(store.writeText(steps, "x".repeat(524289)))
        assertTrue(store.writeText(steps, "x".repeat(524288)))
    }

    @Test
    fun keepsAnIntactFileWhenTheKeystoreCannotLoadForAMoment() {
        store.writeText(steps, "today=1")
        val busy = object : Provider("Busy", "1.0", "A keystore that cannot load") {}
        busy["KeyStore.AndroidKeyStore"] = BusyKeyStore::class.java.name
        // At position 1 this provider comes before all others, so a lookup of the AndroidKeyStore
        // type gets BusyKeyStore, whose load throws.
        Security.insertProviderAt(busy, 1)
        try {
            assertNull(store.readDecrypted(steps))
        } finally {
            Security.removeProvider("Busy")
        }
        // Without the busy provider the same file decrypts, so the failed load did not delete it.
        assertEquals("today=1", store.readDecrypted(steps))
    }

    @Test
    fun resetVaultDropsKeyAndFiles() {
        store.writeText(steps, "a")
        store.writeText("stepslife_prefs.enc", "b")
        store.resetVault()
        assertTrue(AndroidKeyStoreProvider.KEYS.isEmpty())
        assertFalse(store.getFile(steps).exists() || store.getFile("stepslife_prefs.enc").exists())
    }

    @Test
    fun calculatorWipesOldFilesCountsUseAndReadsSteps() {
        // Old database and datastore files exist before the calculator is created, and creating it
        // removes both.
        val database = app.getDatabasePath("stepslife.db").apply { parentFile!!.mkdirs(); writeText("old") }
        val datastore = File(app.filesDir, "datastore/sub").apply { mkdirs() }
        File(datastore, "prefs.pb").writeText("old")
        val storage = StorageUsageCalculator.COMPANION.create<StorageUsageCalculator>(app)
        assertFalse(database.exists() || File(app.filesDir, "datastore").exists())

        val summary = StorageUsageCalculator.readStepState(storage)
        assertEquals(0L, summary.today.totalSteps)
        val hours = List(24) { 5L }.joinToString(";")
        // Lines are key=value. They hold the synced count, then today as date,label,total and 24
        // semicolon-separated hours, then a yesterday that does not parse and so stays the earlier
        // default.
        store.writeText(steps, "synced=77\ntoday=${summary.today.date},${summary.today.label},120,$hours\nyesterday=bad")
        val read = StorageUsageCalculator.readStepState(storage)
        assertEquals(StepSummary(summary.today.copy(totalSteps = 120, hourlySteps = List(24) { 5L }), summary.yesterday, 77), read)

        database.writeBytes(ByteArray(50))
        File(app.cacheDir, "c").writeBytes(ByteArray(100))
        // 50 database bytes and 100 cache bytes on top of the encrypted steps file.
        assertEquals(store.getFileSize(steps) + 150, storage.getTotalDataSize())
    }
}

/** A keystore whose load fails with an I/O error, as a device's keystore may for a moment. */
class BusyKeyStore : KeyStoreSpi() {
    /**
     * Only load fails; every other method is inert and reports no entries.
     */
    override fun engineLoad(stream: InputStream?, password: CharArray?) = throw IOException("busy")
    override fun engineGetKey(alias: String?, password: CharArray?): Key? = null
    override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = null
    override fun engineGetCertificate(alias: String?): Certificate? = null
    override fun engineGetCreationDate(alias: String?): Date? = null
    override fun engineSetKeyEntry(alias: String?, key: Key?, password: CharArray?, chain: Array<out Certificate>?) = Unit
    override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) = Unit
    override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) = Unit
    override fun engineDeleteEntry(alias: String?) = Unit
    override fun engineAliases(): Enumeration<String> = Collections.emptyEnumeration()
    override fun engineContainsAlias(alias: String?) = false
    override fun engineSize() = 0
    override fun engineIsKeyEntry(alias: String?) = false
    override fun engineIsCertificateEntry(alias: String?) = false
    override fun engineGetCertificateAlias(cert: Certificate?): String? = null
    override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
}
