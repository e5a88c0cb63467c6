/*
 * Builds a single TLS context whose trust rests only on certificates bundled as raw resources, not
 * on the platform's default authorities. The private constructor reads each listed resource as an
 * X.509 certificate and adds it to an empty in-memory keystore. It then turns that keystore into
 * trust managers and initialises the context with them. getInstance caches the store for the
 * process, and getContext hands the context to the code that builds HTTPS socket factories.
 */
package com.drarimex.contact2.rest;

import android.content.Context;

import com.drarimex.contact2.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class KeyPinStore{
    private static KeyPinStore instance = null;
    private final SSLContext sslContext;

    //List of the different certificates used
    private static final int[] CERT_RES_IDS = new int[]{
                    R.raw.i3onecontact,
                    R.raw.onecontactglobal,
                    R.raw.usonecontact,
                    R.raw.atosonecontactweb,
                    R.raw.gmsonecontact,
                    R.raw.eu2atosonecontact,
                    R.raw.atosonecontactweb_com
            };



    private KeyPinStore(Context ctx) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException{

        // Empty keystore of the default type
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());

        // Loading with null initialises an empty keystore; without this call, setCertificateEntry
        // throws because the store is not yet loaded.
        trusted.load(null, null);
        for (int certResId : CERT_RES_IDS){
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream in = new BufferedInputStream(ctx.getResources().openRawResource(certResId));
            Certificate ca = null;
            String alias = "";
            try {
                ca = cf.generateCertificate(in);
                // The subject name becomes the alias, so if two resources share a subject, the
                // later one replaces the earlier entry.
                alias = ((X509Certificate) ca).getSubjectX500Principal().getName();
                System.out.println(alias + "=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                in.close();
            }
            // Add the certificate to the keystore under its subject name
            trusted.setCertificateEntry(alias, ca);
        }

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(trusted);

        // Create an SSL context that uses the custom Trust Manager
        sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null random source leaves
        // the choice of randomness to the platform default.
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
    }



    /* Return the shared instance of this store, or null if it could not be created */
    public static synchronized KeyPinStore getInstance(Context ctx) {
        // If construction fails, the exception is swallowed and instance stays null, so later
        // calls try again and callers can receive null.
        if (instance == null){
            try {
                instance = new KeyPinStore(ctx);
            } catch (Exception e) {
            }
        }
        return instance;
    }


    public SSLContext getContext() {
        return sslContext;
    }
}
