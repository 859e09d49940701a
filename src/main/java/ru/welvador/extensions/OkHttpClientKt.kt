/*
 * Restricts an OkHttp client to TLS 1.2 servers whose chain passes the platform's default trust
 * checks and includes a ".susu.ru" certificate that is within its validity period. Hostnames must
 * also end in ".susu.ru" and pass the default verifier.
 */
package ru.welvador.extensions

import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

fun OkHttpClient.Builder.applySusuTrustManager(): OkHttpClient.Builder {
    // init with a null KeyStore loads the system default trust store. first() throws
    // NoSuchElementException if the factory yields no X509TrustManager.
    val defaultTrustManager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).run {
        init(null as KeyStore?)
        trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    val trustAllCerts = object : X509TrustManager {
        override fun checkClientTrusted(certs: Array<X509Certificate>, authType: String) {}

        // A CertificateException from the default check, from checkValidity, or from the
        // missing-subject branch aborts the handshake.
        override fun checkServerTrusted(certs: Array<X509Certificate>, authType: String) {
            defaultTrustManager.checkServerTrusted(certs, authType)

            val certificate = certs.firstOrNull { it.subjectDN.name.endsWith(".susu.ru") }

            if (certificate != null)
                certificate.checkValidity()
            else
                throw CertificateException("Not trusted certificate!")
        }

        override fun getAcceptedIssuers(): Array<X509Certificate?> {
            return emptyArray()
        }
    }

    // Install the trust manager that accepts only valid *.susu.ru certificates
    val sslContext = SSLContext.getInstance("TLSv1.2")
    sslContext.init(null, arrayOf<TrustManager>(trustAllCerts), SecureRandom())
    // Create an ssl socket factory with this trust manager
    val sslSocketFactory = sslContext.socketFactory
    // OkHttp takes the trust manager along with the factory, so it must be the same object passed
    // to sslContext.init.
    this.sslSocketFactory(sslSocketFactory, trustAllCerts)

    val defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
    // Both conditions must hold. For example, "example.com" is rejected before the default
    // verifier runs.
    this.hostnameVerifier { name, session -> name.endsWith(".susu.ru") && defaultHostnameVerifier.verify(name, session) }

    return this
}
