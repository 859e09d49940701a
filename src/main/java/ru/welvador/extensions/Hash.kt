/*
 * Computes uppercase hex digests of a string's UTF-8 bytes and decrypts Base64 text with AES,
 * using a key made from a password's raw bytes.
 */
package ru.welvador.extensions

import android.util.Base64
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

private const val HEX_CHARS = "0123456789ABCDEF"

fun String.md5() = hashWithAlgorithm("MD5")

fun String.sha1() = hashWithAlgorithm("SHA-1")

fun String.sha256() = hashWithAlgorithm("SHA-256")

fun String.sha512() = hashWithAlgorithm("SHA-512")

private fun String.hashWithAlgorithm(type: String): String {
    val bytes = MessageDigest.getInstance(type)
        .digest(this.toByteArray())
    return buildString(bytes.size * 2) {
        bytes.forEach {
            // A negative byte sign-extends, but masking with 0x0f keeps each nibble in 0..15. For
            // example, byte -1 gives "FF" and byte 10 gives "0A".
            val i = it.toInt()
            append(HEX_CHARS[i shr 4 and 0x0f])
            append(HEX_CHARS[i and 0x0f])
        }
    }
}

@Throws(
    InvalidKeyException::class,
    NoSuchAlgorithmException::class,
    BadPaddingException::class,
    IllegalBlockSizeException::class,
    NoSuchPaddingException::class
)
/**
 * Uses AES in ECB mode with PKCS5 padding. A wrong key or altered ciphertext surfaces as one of
 * the declared exceptions, and the plaintext bytes are read back as UTF-8.
 */
fun String.decrypt(secretKeySpec: SecretKey): String {
    val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec)
    return String(cipher.doFinal(Base64.decode(this, Base64.DEFAULT)))
}

fun generateKey(password: String): SecretKey {
    // The password's UTF-8 bytes become the key unchanged. AES accepts only 16, 24 or 32 bytes, so
    // for example a 16-character ASCII password works, while other lengths make Cipher.init throw
    // InvalidKeyException.
    val digest = password.toByteArray()
    return SecretKeySpec(digest, "AES") as SecretKey
}
