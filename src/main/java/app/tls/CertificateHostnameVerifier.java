package app.tls;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import okhttp3.internal.Util;

/**
 * Holds no state, so the single INSTANCE can be used for every connection.
 */
public final class CertificateHostnameVerifier implements HostnameVerifier {
    public static final CertificateHostnameVerifier INSTANCE = new CertificateHostnameVerifier();

    private CertificateHostnameVerifier() {
    }

    // Returns a list of IP addresses and DNS names as Strings.
    public static List<String> getAllSubjectAltNames(X509Certificate cert) {
        // In getSubjectAlternativeNames, type 7 is iPAddress and type 2 is dNSName. IP entries
        // come first in the result.
        List<String> ipAddrs = getSubjectAltNamesOfType(cert, 7);
        List<String> dnsNames = getSubjectAltNamesOfType(cert, 2);

        List<String> subjectAltNames = new ArrayList<>(ipAddrs.size() + dnsNames.size());

        subjectAltNames.addAll(ipAddrs);
        subjectAltNames.addAll(dnsNames);

        return subjectAltNames;
    }

    private static List<String> getSubjectAltNamesOfType(X509Certificate cert, int type) {
        List<String> result = new ArrayList<>();

        try {

            Collection<List<?>> subjectAlternativeNames = cert.getSubjectAlternativeNames();
            // A certificate without the extension yields null. This and a parse failure both give
            // an empty, unmodifiable list, so nothing matches.
            if(subjectAlternativeNames == null) {
                return Collections.emptyList();
            }

            for (List<?> subjectAltName : subjectAlternativeNames) {
                // Each entry is [type, value]. Entries that are too short or lack a type are
                // skipped.
                if (subjectAltName == null || subjectAltName.size() < 2) {
                    continue;
                }

                Integer altNameType = (Integer) subjectAltName.get(0);
                if (altNameType == null) {
                    continue;
                }

                if (altNameType == type) {
                    // The cast happens only after the type matches: for types 2 and 7 the value is
                    // a String, while other types can carry byte arrays.
                    String altName = (String) subjectAltName.get(1);
                    if (altName != null) {
                        result.add(altName);
                    }
                }
            }

            return result;
        } catch(CertificateParsingException cpe) {
            return Collections.emptyList();
        }
    }


    private boolean verifyDnsNames(String host, X509Certificate cert) {
        // Locale.US keeps lowercasing independent of the default locale, e.g. the Turkish dotless
        // i. matchHostname lowercases only altName, so direct callers must pass a lowercase host.
        host = host.toLowerCase(Locale.US);

        for (String altName : getSubjectAltNamesOfType(cert, 2)) {
            if (matchHostname(host, altName)) {
                return true;
            }
        }

        return false;
    }

    private boolean verifyIpAddress(String ipAddress, X509Certificate cert) {
        List<String> ipAddressSubjectAltNames = getSubjectAltNamesOfType(cert, 7);
        for (int i = 0, size = ipAddressSubjectAltNames.size(); i < size; ++i) {
            // This is a plain text comparison. Ignoring case covers hex digits in IPv6 addresses.
            if (ipAddress.equalsIgnoreCase(ipAddressSubjectAltNames.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if {@code cert} matches {@code host}.
     */
    public boolean verifyHostname(String host, X509Certificate cert) {
        // Hosts that are IP address literals are checked only against IP entries, and all others
        // only against DNS entries.
        if (Util.verifyAsIpAddress(host)) {
            return verifyIpAddress(host, cert);
        } else {
            return verifyDnsNames(host, cert);
        }
    }

    public boolean matchHostname(String host, String altName) {
        // Runs before a dot is appended, so "foo.com." passes but "foo.com.." does not.
        if (host == null || host.length() == 0 || host.startsWith(".") || host.endsWith("..")
                || altName == null || altName.length() == 0 || altName.startsWith(".") || altName.endsWith("..")) {
            // Invalid domain name
            return false;
        }
        // With a trailing dot on both, "foo.com" and "foo.com." compare equal.
        if (!host.endsWith(".")) {
            host += '.';
        }
        if (!altName.endsWith(".")) {
            altName += '.';
        }
        // hostname and altName must both end in a '.' because we assume they're fully
        // qualified domain names.
        altName = altName.toLowerCase(Locale.US);
        if (!altName.contains("*")) {
            // Not a wildcard, so just do an exact match
            return host.equals(altName);
        }
        // Wildcard, match if the parts match with '*' matching anything (except '.')
        if (!altName.startsWith("*.") || altName.indexOf('*', 1) != -1) {
            // Asterisk is in the wrong place or there is more than one.
            return false;
        }
        if (host.length() < altName.length()) {
            // Hostname can't be shorter than the altname
            return false;
        }

        if ("*.".equals(altName)) {
            // Altname is just a wildcard and matches nothing.
            return false;
        }

        String altNameSuffix = altName.substring(1); // ".foo.com."
        if (!host.endsWith(altNameSuffix)) {
            // Hostname doesn't end in altName
            return false;
        }
        // At this point, we know:
        //  * hostname is at least two characters long (a character, plus the required '.')
        //  * altName is at least two characters long '.'
        //  * hostname ends in altNameSuffix
        // Now, we just have to make sure the '*' doesn't match anything across a '.'
        int suffixStartIndexInHostname = host.length() - altNameSuffix.length();
        // Example: host "a.foo.com." (10 chars) and suffix ".foo.com." (9) give start index 1,
        // with no dot before it, so it matches. "b.a.foo.com." has a dot at index 1 and fails.
        if (suffixStartIndexInHostname <= 0) {
            return true;
        } else {
            // The part of the hostname before the suffix is what the wildcard matches,
            // so it must not contain a '.'.
            int nextDotIndex = host.lastIndexOf('.', suffixStartIndexInHostname - 1);
            return nextDotIndex == -1;
        }
    }

    @Override
    public boolean verify(String host, SSLSession session) {
        try {
            Certificate[] certificates = session.getPeerCertificates();
            // Only the first certificate, the peer's own, is checked. SSLPeerUnverifiedException
            // extends SSLException, so an unverified peer gives false.
            X509Certificate x509 = (X509Certificate) certificates[0];
            return verifyHostname(host, x509);
        } catch (SSLException e) {
            return false;
        }
    }
}
