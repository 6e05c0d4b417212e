/*
 * Checks CertificateHostnameVerifier against a fixed self-signed certificate. The certificate is
 * parsed from PEM with the standard X.509 CertificateFactory, and its alt names are listed. Host
 * names and IP literals are then matched against them. Wildcard rules are tested separately on
 * plain strings through matchHostname.
 */
package app.tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.junit.Test;

public class CertificateHostnameVerifierTest {
    // Self-signed, CN=t; subjectAltName DNS:*.example.com, DNS:host.test, IP:10.0.0.1.
    private static final String PEM = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBmjCCAUCgAwIBAgIUBJXUiHwb6CI7VaM2IbQ3n2JjNPcwCgYIKoZIzj0EAwIw\n"
            + "DDEKMAgGA1UEAwwBdDAgFw0yNjEyMTYwMTM4MjNaGA8yMTI2MTEyMjAxMzgyM1ow\n"
            + "DDEKMAgGA1UEAwwBdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABLnN8CQM1vOJ\n"
            + "xjB7ZXgRiJt75IL+VhFtAuLppmaKXjy1qKwR0FeU+ZWhwFekHRC7HG4k+0Gtvf8b\n"
            + "FpfG5TB82bqjfjB8MB0GA1UdDgQWBBSlaj46ryky8QO2cA+kzuCZJoEgdjAfBgNV\n"
            + "HSMEGDAWgBSlaj46ryky8QO2cA+kzuCZJoEgdjAPBgNVHRMBAf8EBTADAQH/MCkG\n"
            + "A1UdEQQiMCCCDSouZXhhbXBsZS5jb22CCWhvc3QudGVzdIcECgAAATAKBggqhkjO\n"
            + "PQQDAgNIADBFAiEAqhuwGDgJHJ/q0mgtBwbG6YKAynfzDLboXo4jFqbTtqoCID3M\n"
            + "PdPg6hC0GMzWCKOE4akBsjBNkW6JoV0FXGMZcZ5h\n"
            + "-----END CERTIFICATE-----\n";

    /**
     * The shared INSTANCE is used, so these tests build no verifier of their own.
     */
    private final CertificateHostnameVerifier verifier = CertificateHostnameVerifier.INSTANCE;

    @Test
    public void hostsAreCheckedAgainstTheMatchingKindOfAltName() throws Exception {
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(PEM.getBytes(StandardCharsets.US_ASCII)));
        // The expected list puts the IP entry ahead of both DNS names, unlike the order given in
        // the note on the certificate above.
        assertEquals(Arrays.asList("10.0.0.1", "*.example.com", "host.test"),
                CertificateHostnameVerifier.getAllSubjectAltNames(cert));
        // Mixed case still matches the wildcard entry, so the comparison ignores case.
        assertTrue(verifier.verifyHostname("WWW.Example.com", cert));
        assertTrue(verifier.verifyHostname("host.test", cert));
        assertTrue(verifier.verifyHostname("10.0.0.1", cert));
        // A neighbouring address fails, so an IP literal has to equal an IP entry exactly and is
        // not matched loosely.
        assertFalse(verifier.verifyHostname("10.0.0.2", cert));
        // The subject's common name is not accepted as a host name here, even though the host
        // equals it.
        assertFalse(verifier.verifyHostname("t", cert));
    }

    @Test
    public void wildcardCoversExactlyOneLabel() {
        // A single trailing dot on the host is ignored. The star stands for exactly one label, so
        // neither two labels nor none match, and a star inside a label is rejected.
        assertTrue(verifier.matchHostname("a.foo.com.", "*.foo.com"));
        assertFalse(verifier.matchHostname("b.a.foo.com", "*.foo.com"));
        assertFalse(verifier.matchHostname("foo.com", "*.foo.com"));
        assertFalse(verifier.matchHostname("a.foo.com", "a*.foo.com"));
        // Two trailing dots are not stripped down to a match.
        assertFalse(verifier.matchHostname("foo.com..", "foo.com"));
    }
}
