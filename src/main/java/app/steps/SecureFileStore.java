/*
 * Keeps strings as AES-GCM encrypted files in the app's files directory, under a 256-bit key held
 * in the Android Keystore. Each file holds a 4-byte header, a 4-byte IV length, the IV, and then
 * the ciphertext with its 16-byte tag. writeText checks the name and size, then calls
 * writeEncrypted, which writes a .tmp file and renames it over the target. readDecrypted parses
 * and checks that layout before decrypting. Files that fail the checks are overwritten with random
 * bytes and deleted, and key failures trigger resetVault, which deletes the key and every listed
 * file. writeText, readDecrypted and getFileSize hold lock; writeEncrypted and resetVault take no
 * lock themselves.
 */
package app.steps;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.crypto.AEADBadTagException;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class SecureFileStore {
    private static final String KEY_ALIAS = "com.example.stepslife.vault.v1";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * Written first in every file and compared byte for byte on read; a mismatch makes
     * readDecrypted wipe the file.
     */
    public static final byte[] MAGIC = new byte[]{83, 76, 86, 49};
    private static final int GCM_IV_LENGTH = 12;
    private static final int GCM_TAG_BITS = 128;
    /**
     * Upper bound on a whole file, checked on write and twice on read.
     */
    private static final int MAX_FILE_SIZE = 1048576;
    /**
     * Upper bound on the UTF-8 plaintext accepted by writeText; it is enforced before any
     * encryption.
     */
    private static final int MAX_BLOB_SIZE = 524288;
    // Header, IV length, shortest IV, tag and at least one byte of ciphertext
    public static final int MIN_FILE_SIZE = MAGIC.length + 4 + GCM_IV_LENGTH + (GCM_TAG_BITS / 8) + 1;

    /**
     * Anchored, so the whole name must be 1 to 64 letters, digits, dots, underscores or hyphens;
     * no path separators can pass.
     */
    public static final Regex NAME_PATTERN = new Regex("^[a-zA-Z0-9._-]{1,64}$");

    /**
     * Only these names and their .tmp companions are wiped by resetVault; files stored under other
     * names are left in place.
     */
    public static final List<String> STORED_FILE_NAMES = CollectionsKt.listOf(new String[]{
            "stepslife_steps.enc",
            "stepslife_prefs.enc"
    });

    public static volatile SecureFileStore instance;

    public static final StoreCompanion COMPANION = new StoreCompanion((byte) 5);

    public final Context appContext;
    public final SecureRandom random;
    /**
     * Monitor shared by the three public entry points, so one read or write runs at a time per
     * instance.
     */
    public final Object lock;

    public SecureFileStore(Context context) {
        this.lock = new Object();
        this.appContext = context.getApplicationContext();
        this.random = new SecureRandom();
    }

    /**
     * Returns the stored key when the alias holds a SecretKey. If reading the entry throws, the
     * entry is deleted and a fresh key is generated under the same alias.
     */
    public static SecretKey getOrCreateKey() throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException, InvalidAlgorithmParameterException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);

        SecretKey existingKey = null;
        try {
            Key key = keyStore.getKey(KEY_ALIAS, null);
            if (key instanceof SecretKey) {
                existingKey = (SecretKey) key;
            }
        } catch (Exception e) {
            // Key entry unreadable: remove it
            try {
                keyStore.deleteEntry(KEY_ALIAS);
            } catch (Throwable ignore) {
            }
        }

        if (existingKey != null) {
            return existingKey;
        }

        // Because randomized encryption is required, the keystore chooses the IV for each
        // encryption; writeEncrypted therefore initialises the cipher without one and reads it
        // back with getIV.
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        KeyGenParameterSpec params = new KeyGenParameterSpec.Builder(
                KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
        )
                .setBlockModes("GCM")
                .setEncryptionPaddings("NoPadding")
                .setKeySize(256)
                .setRandomizedEncryptionRequired(true)
                .build();

        keyGenerator.init(params);
        return keyGenerator.generateKey();
    }

    /**
     * For example, "a..b" matches the pattern but is still rejected by the second check.
     */
    public static boolean isValidName(String name) {
        return NAME_PATTERN.matches(name)
                && StringsKt.indexOf(name, "..", 0, false) < 0; // names containing ".." are rejected
    }

    /**
     * Returns 0 for an invalid name, a missing file, a directory or an empty file alike, so
     * callers can't tell these apart.
     */
    public final long getFileSize(String name) {
        synchronized (lock) {
            if (!isValidName(name)) {
                return 0L;
            }

            File file = getFile(name);
            if (!file.exists() || !file.isFile()) {
                return 0L;
            }

            long size = file.length();
            return size >= 0 ? size : 0L;
        }
    }

    public final String readDecrypted(String name) {
        synchronized (lock) {
            if (!isValidName(name)) {
                return null;
            }

            File targetFile = getFile(name);
            if (!targetFile.exists() || !targetFile.isFile()) {
                return null;
            }

            long fileLen = targetFile.length();
            // The smallest accepted file is 4 + 4 + 12 + 16 + 1 = 37 bytes: header, length,
            // shortest IV, tag and one ciphertext byte. A 36-byte file is wiped and deleted here.
            if (fileLen < MIN_FILE_SIZE || fileLen > MAX_FILE_SIZE) {
                overwriteAndDelete(targetFile);
                return null;
            }

            String readJson = null;

            try {
                if (false) {
                    // Lets the UnrecoverableKeyException handler below compile
                    throw (UnrecoverableKeyException) null;
                }

                // The bytes actually read may differ in length from the earlier length() result,
                // so the bounds are applied again.
                byte[] fileBytes = FilesKt.readBytes(targetFile);

                // Re-check the size of what was actually read
                if (fileBytes.length < MIN_FILE_SIZE || fileBytes.length > MAX_FILE_SIZE) {
                    overwriteAndDelete(targetFile);
                    return null;
                }

                ByteBuffer buffer = ByteBuffer.wrap(fileBytes);

                // Validate magic header
                byte[] fileMagic = new byte[MAGIC.length];
                buffer.get(fileMagic);
                if (!Arrays.equals(fileMagic, MAGIC)) {
                    overwriteAndDelete(targetFile);
                    return null;
                }

                // Read IV length and validate
                int ivLength = buffer.getInt();
                // IV lengths 12 to 16 are accepted, and more than ivLength + 16 bytes must remain.
                // In a 37-byte file, 29 bytes remain after the header; with a 12-byte IV, 29 > 28
                // passes and leaves 17 bytes of ciphertext.
                if (ivLength < GCM_IV_LENGTH || ivLength >= (GCM_IV_LENGTH + 5) || buffer.remaining() <= (ivLength + (GCM_TAG_BITS / 8))) {
                    overwriteAndDelete(targetFile);
                    return null;
                }

                byte[] iv = new byte[ivLength];
                buffer.get(iv);

                byte[] cipherText = new byte[buffer.remaining()];
                buffer.get(cipherText);

                SecretKey key = getOrCreateKey();
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                // The tag length must match the one used on write; doFinal checks the tag and
                // throws AEADBadTagException if it does not match.
                cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(GCM_TAG_BITS, iv));

                byte[] decryptedBytes = cipher.doFinal(cipherText);
                try {
                    // The String keeps its own copy of the text; only the byte array is
                    // overwritten afterwards.
                    readJson = new String(decryptedBytes, StandardCharsets.UTF_8);
                } finally {
                    // Overwrite the plaintext bytes
                    random.nextBytes(decryptedBytes);
                }

            } catch (AEADBadTagException ex) {
                // Authentication failed: the file is damaged
                overwriteAndDelete(targetFile);
            } catch (KeyPermanentlyInvalidatedException | KeyStoreException ex) {
                // Key can't be used: drop the key and all stored files
                resetVault();
            } catch (InvalidKeyException ex) {
                // resetVault wipes every listed file, not just this one, and readJson stays null;
                // the next write creates a new key through getOrCreateKey.
                resetVault();
            } catch (UnrecoverableKeyException ex) {
                resetVault();
            } catch (Exception ex) {
                // Any other failure, such as a keystore that cannot be loaded or a read error, may
                // pass: the file is kept and null is returned
            }

            // Non-null only when every check passed and decryption succeeded.
            return readJson;
        }
    }

    /**
     * Called from inside methods that already hold lock. Keystore errors are swallowed so that the
     * file wipe below still runs.
     */
    public final void resetVault() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            if (keyStore.containsAlias(KEY_ALIAS)) {
                keyStore.deleteEntry(KEY_ALIAS);
            }
        } catch (Throwable ignore) {
            // ignore
        }

        for (String fileName : STORED_FILE_NAMES) {
            overwriteAndDelete(getFile(fileName));
            overwriteAndDelete(getFile(fileName + ".tmp"));
        }
    }

    /**
     * Checks neither the name nor the lock; writeText does both before calling. Crypto and IO
     * failures are thrown to the caller, while size or IV problems return false.
     */
    public final boolean writeEncrypted(String fileName, byte[] jsonData) throws CertificateException, IOException, BadPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
        File dest = getFile(fileName);
        // Placed in the same directory as dest, so the rename stays within one directory.
        File tmp = new File(dest.getParentFile(), fileName + ".tmp");
        boolean success = false;

        try {
            SecretKey key = getOrCreateKey();
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);

            byte[] iv = cipher.getIV();
            // Uses the same IV length window that readDecrypted accepts, so every written file can
            // be parsed back.
            if (iv == null || iv.length < GCM_IV_LENGTH || iv.length >= (GCM_IV_LENGTH + 5)) {
                return false;
            }

            byte[] cipherText = cipher.doFinal(jsonData);
            // GCM output is the plaintext length plus the 16-byte tag, so an empty input yields
            // exactly 16 bytes and is refused here.
            if (cipherText.length <= (GCM_TAG_BITS / 8)) {
                return false; // invalid ciphertext length
            }

            // For a 100-byte plaintext with a 12-byte IV: 4 + 4 + 12 + 116 = 136 bytes.
            int totalSize = MAGIC.length + 4 + iv.length + cipherText.length;
            if (totalSize > MAX_FILE_SIZE) {
                return false; // encrypted output too large
            }

            ByteBuffer buffer = ByteBuffer.allocate(totalSize);
            buffer.put(MAGIC);
            buffer.putInt(iv.length);
            buffer.put(iv);
            buffer.put(cipherText);

            // Write to temporary file first
            try (FileOutputStream fos = new FileOutputStream(tmp)) {
                fos.write(buffer.array());
                fos.flush();
                try {
                    fos.getFD().sync();
                } catch (Throwable ignore) {
                    // best-effort flush to disk
                }
            }

            // dest is removed before the rename, so renameTo never has to replace an existing
            // file; until the rename succeeds, no file exists under dest.
            if (dest.exists()) {
                if (!dest.delete()) {
                    // Old file could not be removed: drop the temporary file
                    overwriteAndDelete(tmp);
                    return false;
                }
            }

            success = tmp.renameTo(dest);
            if (!success) {
                // Rename failed: drop the temporary file
                overwriteAndDelete(tmp);
            }
            return success;
        } catch (Exception e) {
            // Ensure partial output is destroyed
            overwriteAndDelete(tmp);
            // The temporary file is wiped before rethrowing; writeText catches the exception and
            // may reset the vault and retry.
            throw e;
        }
    }

    /**
     * Does not check the name; callers validate it first.
     */
    public final File getFile(String name) {
        return new File(appContext.getFilesDir(), name);
    }

    /**
     * Returns true when the file is already absent. Opening the stream truncates the file, so a
     * regular file holds at most 1 MiB of random bytes before it is deleted. Directories are not
     * overwritten.
     */
    public final boolean overwriteAndDelete(File file) {
        if (!file.exists()) {
            return true;
        }

        try {
            if (file.isFile()) {
                final int maxBytes = 1024 * 1024;
                long len = file.length();
                if (len > maxBytes) {
                    len = maxBytes;
                }
                if (len > 0) {
                    byte[] garbage = new byte[(int) len];
                    random.nextBytes(garbage);
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(garbage);
                        out.flush();
                        try {
                            out.getFD().sync();
                        } catch (Throwable ignore) {
                            // best-effort
                        }
                    } catch (Throwable ignore) {
                        // best-effort overwrite
                    }
                }
            }
        } catch (Exception ignore) {
        }

        try {
            // If delete throws, it is tried once more; false is returned if the second attempt
            // fails too.
            return file.delete();
        } catch (Exception e) {
            // Try once more; report false if that fails too
            try {
                return file.delete();
            } catch (Throwable retryError) {
                return false;
            }
        }
    }

    public final boolean writeText(String name, String text) {
        synchronized (lock) {
            if (!isValidName(name)) {
                return false;
            }
            // The size limit applies to the UTF-8 byte count, not to the character count.
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            if (data.length > MAX_BLOB_SIZE) {
                // Too large: wipe the bytes and reject
                random.nextBytes(data);
                return false;
            }
            boolean ok = false;
            try {
                try {
                    if (false) {
                        // Lets the UnrecoverableKeyException handler below compile
                        throw (UnrecoverableKeyException) null;
                    }
                    ok = writeEncrypted(name, data);
                } catch (KeyPermanentlyInvalidatedException e) {
                    // KeyPermanentlyInvalidatedException is a subclass of InvalidKeyException, so
                    // it must be caught first. Each key-related failure wipes all listed files and
                    // the key, then retries once with a fresh key; an exception from the retry
                    // reaches the outer catch.
                    resetVault();
                    ok = writeEncrypted(name, data);
                } catch (UnrecoverableKeyException e) {
                    resetVault();
                    ok = writeEncrypted(name, data);
                } catch (InvalidKeyException e) {
                    resetVault();
                    ok = writeEncrypted(name, data);
                } catch (KeyStoreException e) {
                    resetVault();
                    ok = writeEncrypted(name, data);
                } catch (GeneralSecurityException e) {
                    // One best-effort recovery attempt after wiping vault.
                    resetVault();
                    ok = writeEncrypted(name, data);
                }
            } catch (Exception e) {
                // Covers IO failures from the first attempt, which trigger no vault reset, and any
                // failure of the single retry.
                ok = false;
            } finally {
                // The plaintext bytes are overwritten on every exit path, including after a failed
                // retry.
                random.nextBytes(data);
            }
            return ok;
        }
    }
}
