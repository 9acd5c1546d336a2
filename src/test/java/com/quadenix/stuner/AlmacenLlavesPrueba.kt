/*
 * Registers a JCA provider under the name "AndroidKeyStore" that maps the KeyStore type and the
 * AES KeyGenerator to the nested classes. Both classes read and write the companion's static
 * LLAVES map, so a key made by Generador can be found right away through Almacen under the spec's
 * alias. Keys live only in memory and stay in place until they are deleted. Call instalar before
 * code asks for this key store or this generator.
 */
package com.quadenix.stuner

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Stand-in for Android's "AndroidKeyStore" provider, which Robolectric lacks: an in-memory key
 * store and an AES key generator that takes a [KeyGenParameterSpec] and keeps the key under its alias.
 */
class AlmacenLlavesPrueba : Provider("AndroidKeyStore", "1.0", "test stand-in of the Android key store") {
    init {
        // The JCA creates these classes by reflection from their names, so they need public
        // no-argument constructors.
        put("KeyStore.AndroidKeyStore", Almacen::class.java.name)
        put("KeyGenerator.AES", Generador::class.java.name)
    }

    class Almacen : KeyStoreSpi() {
        /**
         * The password is ignored; an unknown alias gives null.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = LLAVES[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        /**
         * Every stored alias reports the same fixed creation date, the epoch.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (alias in LLAVES) Date(0) else null
        /**
         * Only secret keys are accepted; any other key fails the cast. The password and chain are
         * ignored.
         */
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            LLAVES[alias] = key as SecretKey
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { LLAVES.remove(alias) }
        /**
         * The aliases are copied into a list first, so later changes to LLAVES do not affect an
         * enumeration already handed out.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(LLAVES.keys.toList())
        override fun engineContainsAlias(alias: String) = alias in LLAVES
        override fun engineSize() = LLAVES.size
        override fun engineIsKeyEntry(alias: String) = alias in LLAVES
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        /**
         * Loading does nothing, but KeyStore.load must still succeed before the store can be used.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }

    class Generador : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var aleatorio = SecureRandom()
        override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException()
        override fun engineInit(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException()
        /**
         * Only a KeyGenParameterSpec works here; any other spec fails the cast. A fresh
         * SecureRandom is used unless the caller supplies one.
         */
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
            random?.let { aleatorio = it }
        }
        override fun engineGenerateKey(): SecretKey {
            // Generating a key before initialization fails here with IllegalStateException. A
            // keySize of 256 gives 32 random bytes, stored under the alias and replacing any
            // earlier key.
            val s = checkNotNull(spec)
            val llave = SecretKeySpec(ByteArray(s.keySize / 8).also(aleatorio::nextBytes), "AES")
            LLAVES[s.keystoreAlias] = llave
            return llave
        }
    }

    companion object {
        private val LLAVES = HashMap<String, SecretKey>()

        /** Puts the stand-in in place (again, for each Robolectric sandbox). */
        fun instalar() {
            // Security.addProvider does nothing if a provider with the same name is already
            // installed, so any earlier one is removed first.
            Security.removeProvider("AndroidKeyStore")
            Security.addProvider(AlmacenLlavesPrueba())
        }
    }
}
