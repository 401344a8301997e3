/*
 * Parses an XML-DSig style Signature document into its algorithm choices, references, signature
 * value and embedded X.509 certificates, and then checks it. parse builds a DOM, and the private
 * constructor reads the SignedInfo parts and the certificates from it. validate then runs the
 * checks in a fixed order: the signing certificate's subject serial number against a given
 * personal number, each reference digest, the signature over SignedInfo, and finally the chain
 * against built-in roots. The digest and signature checks both take their input bytes from the
 * same simplified serializer, appendCanonical. The first certificate in X509Data is treated as the
 * signer and as the head of the certification path.
 */
package app.auth.credentials;

import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import logging.Logger2;

/**
 * Represents a BankID Signature element
 */
public class XmlSignature {
    /**
     * The Signature root element, kept so verifySignatureValue can locate SignedInfo again.
     */
    private final Element signatureElement;
    /**
     * Parsed from SignedInfo/CanonicalizationMethod; UNKNOWN when the URI is missing or
     * unrecognised.
     */
    private final CanonicalizationMethod canonicalization;
    /**
     * Selects the JCA algorithm in verifySignatureValue; UNKNOWN makes that check fail.
     */
    private final SignatureMethod signatureMethod;
    /**
     * One Reference per SignedInfo/Reference child, in document order; validate checks each
     * digest.
     */
    private final ArrayList references = new ArrayList();
    /**
     * Raw text of SignatureValue, Base64-decoded only at verification time.
     */
    private final String signatureValue;
    /**
     * X509Certificate objects from KeyInfo/X509Data in document order; index 0 is the signer, and
     * the list is used as-is as the certification path, so it must run from the signer toward the
     * root.
     */
    private final ArrayList certificates = new ArrayList();

    /**
     * Reads every required part eagerly and throws if SignedInfo, CanonicalizationMethod,
     * SignatureMethod or SignatureValue is missing, if a Reference lacks DigestMethod or
     * DigestValue, or if a certificate cannot be parsed; parse turns any of these into null.
     * KeyInfo and X509Data are optional, but without them certificates stays empty and validate
     * rejects the signature.
     */
    private XmlSignature(Element signatureElement) {
        this.signatureElement = signatureElement;

        Element signedInfo = findFirstChild(signatureElement, "SignedInfo");
        if (signedInfo == null) throw new IllegalStateException("Missing required tag SignedInfo");

        Element canonicalizationMethod = findFirstChild(signedInfo, "CanonicalizationMethod");
        if (canonicalizationMethod == null) throw new IllegalStateException("Missing required tag CanonicalizationMethod");
        // The algorithm may be given as an attribute or as child element text; a null result maps
        // to UNKNOWN.
        canonicalization = CanonicalizationMethod.fromUri(getAttributeOrChildText(canonicalizationMethod, "Algorithm"));

        Element signatureMethod = findFirstChild(signedInfo, "SignatureMethod");
        if (signatureMethod == null) throw new IllegalStateException("Missing required tag SignatureMethod");
        this.signatureMethod = SignatureMethod.fromUri(getAttributeOrChildText(signatureMethod, "Algorithm"));

        // Zero references are accepted here, which leaves validate with no digest to check.
        for (Element reference : (List<Element>) findChildren(signedInfo, "Reference")) references.add(new Reference(reference));

        Node signatureValue = findFirstChild(signatureElement, "SignatureValue");
        if (signatureValue == null) throw new IllegalStateException("Missing required tag SignatureValue");
        // getTextContent concatenates all descendant text, including any whitespace around the
        // Base64 value.
        this.signatureValue = signatureValue.getTextContent();

        Element keyInfo = findFirstChild(signatureElement, "KeyInfo");
        if (keyInfo != null) {
            Element x509Data = findFirstChild(keyInfo, "X509Data");
            if (x509Data != null) {
                // Each certificate body is wrapped as PEM by parseCertificate; a single unparsable
                // certificate aborts the whole parse.
                for (Element cert : (List<Element>) findChildren(x509Data, "X509Certificate"))
                    certificates.add(parseCertificate(cert.getTextContent()));
            }
        }
    }

    /**
     * Writes a leading space and then name="value"; for example, name Id with value a"b becomes
     * Id="a&quot;b".
     */
    private static void appendAttribute(String name, String value, StringBuilder output) {
        output.append(' ').append(name).append("=\"").append(escapeAttribute(value)).append('"');
    }

    /**
     * The ampersand is replaced first so the entities added by the later replacements are not
     * escaped a second time. Tab, newline and carriage return become character references, while
     * '>' is left as it is.
     */
    private static String escapeAttribute(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")
                .replace("\t", "&#x9;").replace("\n", "&#xA;").replace("\r", "&#xD;");
    }

    /**
     * Escapes text content by replacing & first, then < and >, and writing carriage return as
     * &#xD;; newlines and tabs stay literal.
     */
    private static String escapeText(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#xD;");
    }

    /**
     * Serialises an element subtree into the fixed text form that feeds both the digests and the
     * signature. It writes the start tag with xmlns first and the remaining attributes sorted by
     * name, then the children, then an explicit end tag. For example, <a z="1" b="2"/> becomes <a
     * b="2" z="1"></a>. Only element and Text children are emitted, and CDATA sections count as
     * Text, so comments and processing instructions are dropped.
     */
    private static void appendCanonical(Element element, StringBuilder output, CanonicalizationMethod canonicalizationMethod) {
        output.append('<').append(element.getNodeName());

        // xmlns is written before the sorted list and skipped inside it, so it appears exactly
        // once and always first.
        if (element.hasAttribute("xmlns")) appendAttribute("xmlns", element.getAttribute("xmlns"), output);

        ArrayList attrs = getAttributeNames(element);
        // Natural String order compares UTF-16 code units, so uppercase names sort before
        // lowercase ones; for example, "Id" precedes "a".
        Collections.sort(attrs);
        for (String name : (ArrayList<String>) attrs)
            if (!name.equals("xmlns")) appendAttribute(name, element.getAttribute(name), output);

        output.append('>');

        if (element.hasChildNodes()) {
            NodeList children = element.getChildNodes();
            for (int ix = 0; ix < children.getLength(); ix++) {
                Node child = children.item(ix);
                // The recursion depth equals the nesting depth of the subtree.
                if (child instanceof Element)
                    appendCanonical((Element) child, output, canonicalizationMethod);
                else if (child instanceof Text) output.append(escapeText(child.getTextContent()));
            }
        }

        // Empty elements still get a separate end tag and never the self-closing form.
        output.append("</").append(element.getNodeName()).append('>');
    }

    /**
     * Accepts either a bare Base64 body or a full PEM block, adding the header and footer lines
     * only when their exact newline forms are absent. Any failure, including bad encoding or a
     * certificate that is not X.509, is rethrown as IllegalArgumentException.
     */
    private X509Certificate parseCertificate(String data) {
        try {
            if (!data.startsWith("-----BEGIN CERTIFICATE-----\n"))
                data = "-----BEGIN CERTIFICATE-----\n" + data;

            if (!data.endsWith("\n-----END CERTIFICATE-----"))
                data = data + "\n-----END CERTIFICATE-----";

            // PEM text is plain ASCII, so encoding it as US-ASCII gives the factory the exact
            // bytes.
            ByteArrayInputStream fis = new ByteArrayInputStream(data.getBytes("US-ASCII"));
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(fis);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * An attribute with this name wins when present; otherwise the text of matching direct
     * children is used, and when there are several the last one wins. Returns null when neither
     * exists, and an empty child yields an empty string.
     */
    private static String getAttributeOrChildText(Element element, String name) {
        if (element.hasAttribute(name)) return element.getAttribute(name);
        String result = null;
        for (Element child : (List<Element>) findChildren(element, name)) {
            String text = child.getTextContent();
            if (text != null) result = text;
        }
        return result;
    }

    /**
     * Collects qualified names as written, including xmlns and prefixed attributes, in the map's
     * own order; the caller sorts them.
     */
    private static ArrayList getAttributeNames(Element element) {
        ArrayList names = new ArrayList();
        NamedNodeMap attrs = element.getAttributes();
        for (int ix = 0; ix < attrs.getLength(); ix++) names.add(attrs.item(ix).getNodeName());
        return names;
    }

    /**
     * Searches depth-first in pre-order from element, comparing id case-insensitively with the Id
     * attribute or Id child text, and returns the first match or null. An element without any Id
     * gives null, which equalsIgnoreCase treats as no match.
     */
    private static Element findElementById(String id, Element element) {
        if (id.equalsIgnoreCase(getAttributeOrChildText(element, "Id"))) return element;

        NodeList children = element.getChildNodes();
        for (int ix = 0; ix < children.getLength(); ix++) {
            Node child = children.item(ix);
            if (child instanceof Element) {
                // The parameter is reused to hold the recursion result; a null result moves the
                // search on to the next sibling.
                element = findElementById(id, (Element) child);
                if (element != null) return element;
            }
        }

        return null;
    }

    /**
     * Returns the first direct child with the given tag, or null.
     */
    private static Element findFirstChild(Node node, String name) {
        List children = findChildren(node, name);
        return children.isEmpty() ? null : (Element) children.get(0);
    }

    /**
     * Looks only at direct children and compares the full tag name exactly. The default factory is
     * not namespace-aware, so a prefixed element such as ds:SignedInfo has that whole string as
     * its tag name and does not match SignedInfo.
     */
    private static List findChildren(Node node, String name) {
        ArrayList result = new ArrayList();
        NodeList children = node.getChildNodes();
        for (int ix = 0; ix < children.getLength(); ix++) {
            Node child = children.item(ix);
            if (child instanceof Element) {
                Element element = (Element) child;
                if (element.getTagName().equals(name)) result.add(element);
            }
        }
        return result;
    }

    /**
     * Encodes the input as UTF-8, builds a DOM, requires the root to be named Signature, and
     * constructs the object. Every exception, including the constructor's IllegalStateException
     * and IllegalArgumentException, is logged and turned into a null return, so callers must check
     * for null.
     */
    public static XmlSignature parse(String data) {
        try {
            ByteArrayInputStream is = new ByteArrayInputStream(data.getBytes("UTF-8"));
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            try {
                // Refuse DOCTYPE declarations so that no external entities are resolved
                f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // Parser does not support the feature
            }
            Document doc = f.newDocumentBuilder().parse(is);
            Element dse = doc.getDocumentElement();

            // The comparison is exact, so a prefixed root name is rejected.
            if (!"Signature".equals(dse.getTagName()))
                throw new IllegalArgumentException("Unexpected root element: " + dse);

            return new XmlSignature(dse);
        } catch (Exception e) {
            Logger2.errorWithCause("Error parsing Signature XML", e);
            return null;
        }
    }

    /**
     * Get the serialNumber attribute (OID.2.5.4.5) from a certificate.
     * returns: serial number, or null
     */
    private String getSubjectSerialNumber(X509Certificate cert) {
        // The RFC1779 format writes attributes that have no well-known keyword as OID. followed by
        // the dotted number, which is the form matched below. For example, "CN=Name,
        // OID.2.5.4.5=123, C=XX" splits into three parts and returns "123".
        String principal = cert.getSubjectX500Principal().getName("RFC1779");
        String[] splitPrincipal = principal.split(",\\s*");
        String[] nameValue;

        for (String aSplitPrincipal : splitPrincipal) {
            nameValue = aSplitPrincipal.split("=");
            // A part must contain exactly one '='; a value that itself contains '=' produces more
            // than two pieces and is skipped.
            if (nameValue != null && nameValue.length == 2)
                if ("OID.2.5.4.5".equals(nameValue[0]))
                    return nameValue[1];
        }

        return null;
    }

    /**
     * Validate a certificate chain included with a BankID signature.
     * When testSystem is true the chain must lead to the BankID test root,
     * otherwise to one of the production roots (v0 or v1).
     */
    private boolean validateCertificateChain(boolean testSystem) {

        // An empty list would produce an empty CertPath, so it is rejected up front.
        if (certificates.isEmpty()) {
            Logger2.warn("No certificates to validate");
            return false;
        }

        try {
            // Builds a fresh in-memory key store on each call; load(null, null) initialises it
            // empty, so only the entries added below act as trust anchors.
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);

            // Holds the same certificates that go into the key store, so the code can confirm
            // afterwards which anchor the validator chose.
            ArrayList acceptedAnchors = new ArrayList();

            /**
             * BankID test system: trust the test root certificate
             */
            if (testSystem) {
                String pemCert = "MIIF0jCCA7qgAwIBAgIISpGbuE9LL/0wDQYJKoZIhvcNAQENBQAwbTEkMCIGA1UECgwbRmluYW5zaWVsbCBJRC1UZWtuaWsgQklEIEFCMR8wHQYDVQQLDBZCYW5rSUQgTWVtYmVyIEJhbmtzIENBMSQwIgYDVQQDDBtUZXN0IEJhbmtJRCBSb290IENBIHYxIFRlc3QwHhcNMTEwOTIyMTQwMTMzWhcNMzQxMjMxMTQwMTMzWjBtMSQwIgYDVQQKDBtGaW5hbnNpZWxsIElELVRla25payBCSUQgQUIxHzAdBgNVBAsMFkJhbmtJRCBNZW1iZXIgQmFua3MgQ0ExJDAiBgNVBAMMG1Rlc3QgQmFua0lEIFJvb3QgQ0EgdjEgVGVzdDCCAiIwDQYJKoZIhvcNAQEBBQADggIPADCCAgoCggIBANPXoOB9BQOW8i2CKk7U/d8rFNB0ktVlcgBSh8CKvnTsW3i+NrAM5LY9jgAO9vkHT3bl3nK626zePhmhdhVXMKAanbcF/NJ/oSF+DKCGx/VgPmCCqVyTMLjID/59diiLg3xNH3NaaBM69qnw5yOCYkB2wXxcATLO0eTxvL0vdKGJ2HU2AcEtaMMxrScuNCztPuwjYNP0KrYI+y/JGkf2dBhomAhDLdQSSW3zXqYgbQvJ8La2ECgo3rGQQRZG9/5MZ5dOWtpAx0ybeCbhCPO8XIBCHrPZxv60gZK1CTwlZUoMTBSivv+vmFrH8JdmUnOP9e/wNhuM9/fQ0h5t4BGXoz8M5nxdH6uNJG5SpdxaXYflezBb7YdjgNiF9Yqo3DYTRrZT7dyRLYqlmKQhT1pqEov1tkXktQF8r1QJkTJO3x1QEzMNCnHyN8iDOqENSE4nhkzU9ESbXNOhFpncXJqoFwvbeAJpV7fVwn+Jumyc/zsD9t+1Vo1lM95q1geVPfnA5z7NZ+uaayJx4DhLMvufDI17fqgiWHe+BMA/vGd8OjFK3JUmCV+7QeG/Z3JWbzU0GeDljqO+H4CQ0+LO4E4JGEZtxfUu4/XuOkCqiZ4/shoPOOxaXcZlBEMHsDzei0tNSKIxB+PoDTje/BQClunVZvjcG2ehpeF540EXgzzECaNLAgMBAAGjdjB0MB0GA1UdDgQWBBRK96NqCNoIOBcZUyjI2qbWNNhaujAPBgNVHRMBAf8EBTADAQH/MB8GA1UdIwQYMBaAFEr3o2oI2gg4FxlTKMjaptY02Fq6MBEGA1UdIAQKMAgwBgYEKgMEBTAOBgNVHQ8BAf8EBAMCAQYwDQYJKoZIhvcNAQENBQADggIBAJVcP9Sm2tukKW0Qx8EZG9gdXfCmNMrHXF3gvia5zpuSMl9wdXHd1FPdGFshRZJ2sW4mb9vRI81vBIXMFVtLZFzeGHoKyz1g8hfjuuLKpItw0OwVNdvSRq/TKKxjVKpvt50Eydgnz4Q59YkFlGVyi7+z74mGfvN06Ssj2WIRtr3UD+IC6Tie6Lm/zuZs4gu0ZP/fddKh7gC3syHLNXQmN+9Y0wkdO7H98K/9uuIrxWtSOFVatxesw7XJRnq+uYI0IdP8xP8U4S680rTse7nsTguQxzRs2vOyoaXmFdf7XQ03btd15Z4yJlEfs9/4ohgafMs49PMkACqyX45/4WBygO0QwMGVIUnKNFBt/I+0T2SkWFa2JdcRCSTObb7tesoeTIPgI9UcrMvNOG3gxGpB/H5/s7jTV0AOoDgMhOxieGgyTsZ3oP0k6bc47FJ4nE+vifAluyeXioB5JaN2kvm8eqfzC05zSF40V9GAzElVDbsBPR/2CE6CMyR+eqip4gDSZ6mnZYPeBecEXU4Xu+RAgqYxjKosfxOpMZsN+2BSm5QSRLhHacPQTnoQxujnGuUzh5TdAbWqmS0cKEZJ+CACmVLyOphdRoeEQCqQ8DYAyOtq2S4+hAJW+2Xq4NCdvmjm99r2RFkibSlLtqctj1JyzUC6huUiQXx9KZ8nFA0TsFHG";
                X509Certificate rootCert = parseCertificate(pemCert);
                // Stored as a trusted-certificate entry, which PKIXParameters turns into a
                // TrustAnchor.
                keyStore.setCertificateEntry("root", rootCert);
                acceptedAnchors.add(rootCert);
            }
            /**
             * Otherwise trust the production root certificates v0 and v1
             */
            else {
                String pemCertPre = "MIID7DCCAtSgAwIBAgIQYx3dkWp0t1B/Gnb8ppQFGzANBgkqhkiG9w0BAQUFADB1MSQwIgYDVQQKDBtGaW5hbnNpZWxsIElELVRla25payBCSUQgQUIxHzAdBgNVBAsMFkJhbmtJRCBNZW1iZXIgQmFua3MgQ0ExLDAqBgNVBAMMI0JhbmtJRCBSb290IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MB4XDTAyMTAxNjExNDg1OVoXDTE5MTAxNjA4Mzk1OVowdTEkMCIGA1UECgwbRmluYW5zaWVsbCBJRC1UZWtuaWsgQklEIEFCMR8wHQYDVQQLDBZCYW5rSUQgTWVtYmVyIEJhbmtzIENBMSwwKgYDVQQDDCNCYW5rSUQgUm9vdCBDZXJ0aWZpY2F0aW9uIEF1dGhvcml0eTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBALecO8FL34c7WioHQPQhv+HWCRGoQYuMzen7qrE/4tqdca3E+gEqMwqdGJlvp2Ud4g8f7uofnOMQ3yHrZLv9DZJxXcWM8Vj42jZSrqoECkcws2NPJBVKtXMq4f0yfdBLH53GLgqB61lEsan0Ohu4p4bvmrGCjpJSX06zmpRZhRFki/aQOA/85VpCPN6ip4HvYuUcb8FJeSDpzRdpQA2OpEM62ANr7tFCmvoavRrv2gFCS3HoAZX8PW75LRtrhozn2dGocRgZxS5k1eQYVdWGnllnFWPFPmAqa9jqV0qQXol5DuDkeOQ6CNgz0QocdhUha+M44IyqVxVJrzr3Iw0VfSsCAwEAAaN4MHYwDwYDVR0TAQH/BAUwAwEB/zATBgNVHSAEDDAKMAgGBiqFcE4BATAOBgNVHQ8BAf8EBAMCAQYwHwYDVR0jBBgwFoAUJGG/aBGrBzjpfU8UhDM3uzbl1IcwHQYDVR0OBBYEFCRhv2gRqwc46X1PFIQzN7s25dSHMA0GCSqGSIb3DQEBBQUAA4IBAQAWV4HPWiLTITOhX16jH3MzQDkkgB+GNQXAZJXBJyploQMmY38gFaR2agLcXOilKXExTo7sW6awU9cfCMaw3slbDMJfqFBQ374V39PgBPucm7lN082jhEdD+ptpOE9n9HcE/6f6J2TIDffw/b9rNp62/FgUJiPHGIUgHeyDx0XYhus9XE6X9OLfPin6dq6cwLzEsxa01VHv1QiNPChhH476qyhsKp2cpNYaLcekSFONlbxjS5er1iARtvI9j5W78vZw0XxiXuzxVhIjK7TDV7qKE4Z1MPW1VUIKRnZO9tcaueHkbPCNnR5V8021vvqaFEUEpSlGqovjn+mKO06JrV2w";
                X509Certificate rootCert_v0 = parseCertificate(pemCertPre);
                // Both production roots are added, so a path ending at either one can validate.
                keyStore.setCertificateEntry("root_v0", rootCert_v0);
                acceptedAnchors.add(rootCert_v0);

                String pemCert = "MIIFwDCCA6igAwIBAgIIMR5YYFp1W4EwDQYJKoZIhvcNAQENBQAwYzEkMCIGA1UECgwbRmluYW5zaWVsbCBJRC1UZWtuaWsgQklEIEFCMR8wHQYDVQQLDBZCYW5rSUQgTWVtYmVyIEJhbmtzIENBMRowGAYDVQQDDBFCYW5rSUQgUm9vdCBDQSB2MTAeFw0xMTEyMDcxMjQzNDVaFw0zNDEyMzExMjQzNDVaMGMxJDAiBgNVBAoMG0ZpbmFuc2llbGwgSUQtVGVrbmlrIEJJRCBBQjEfMB0GA1UECwwWQmFua0lEIE1lbWJlciBCYW5rcyBDQTEaMBgGA1UEAwwRQmFua0lEIFJvb3QgQ0EgdjEwggIiMA0GCSqGSIb3DQEBAQUAA4ICDwAwggIKAoICAQDFlk0dAUwC63Dz6H/PN6BXL3XW7gFgMwmA9ZAJugBk2B9OqDExybiZ86U7Q2Ha+5Q0JaHyLDRNz5hRB8hA/mgFYAcCSmHJTy2q5bTbFf2PY2SzW9VrY3x0ZR3s8D9+d8KLAWG2TpvYXfmqb+4LRd4SMskFhtBmL55uAoc5lKze0wFi7O1o+cQP1TOG3Udjqu5jdZkGqZc7XTJzrQPSgyf4Y21tG1ohkHLgAVRDX0xTnu8G+7Z1NJN7MX2AxyvOVl5kkepPtig+Z0UTyh0dXjdb7Fe/72BxeBqzEcib5TvjzqJFIBVqCFQG5iAVaDEblpgP4G6W7w0do7rCQNsAjxmpOuM7/pSi0q57pm2oIgsrDPBKfugpuFVqUxtFlOw/2NUCoiydLRVJRitTqA49CDmXk56+cLg8Qn1fs9AoQTMgw5ZYBo6Il79XvbgqV4Ov9tjM0DfQ1bWmB8GpKKUawaRDiikDvpSF6JMeFFQ1dF1bw7hZYGgmZNaw1UWgYZjwogUgvJkWwYNPoqfgCHGk02bR46+ZErdipUdDsziMw2Ih4pU3ERl2qxLN1X6I0AwsNotM96/fNENjwls6QhqG8Hgjf+/bR0bceg7mHJ2EwAxHvPzi3RPD4xASfB3OMfRGwgnE1p+fc/pIwzLYUIVQtAQ7EIm+ArJ9BhQIroG6aHkvhwIDAQABo3gwdjAdBgNVHQ4EFgQUZ4q6supIHHr1O2g3J3IG65Fjy1MwDwYDVR0TAQH/BAUwAwEB/zAfBgNVHSMEGDAWgBRnirqy6kgcevU7aDcncgbrkWPLUzATBgNVHSAEDDAKMAgGBiqFcE4BATAOBgNVHQ8BAf8EBAMCAQYwDQYJKoZIhvcNAQENBQADggIBAFMeVmlLBIVAWAlmvqme34hG+k6c1HkPmgAGIZdtcJ1+XZ4MNUg9KKywTkNVAqcgy5gcIk3LM9HfHQ2JmUP54XSvXdr1B92m40Up4POH35mlmPZyqQVll0Ad5xrIR86+HEk9BFmd+ukZ1AvSSSRZ/X7mcbBjcx34QaCVW2CeBdYSCzksjx0LOcEDgKNHToOQxrn8x//Ccc7Wf56Boq61JvjQAb1Q1E1BYKmXyJ8818SR1crvMU6xd68Akp0bmJz7WDSvpjp10BrDyw1uTrn1qVlkOjllwPqHyUckTCAMmv0DkhmjcMSyzRWhAV9fCTe17f7J+RYXBil9Z8/S4kCsatDGqLT5xgsCvsdca6haZUFh14npW3c8cmk3x6tg0Nm1L0WxwyM2SOXJj/9vqaWMAq0qtv1izy/3rR0XuxSsw0fGv9LAG9KXcKPAobI/itu2/3IbYFp2YOJ8GmQRZb8KsuIFxR7A4eB2ZcnlDgCCLIcyQhKt7e0JPkEp1cwMprlCjCPu1KQrx/8zV5Z19muSw47ZHZ2hAciXKRe5dLsJyST8BqFfU4w8bV4pHfHEthQ5CRGjBC6OFA7Fcd6rD8eByzaDyM5bDbkfgxBED5JQJrda1/mN1TxxtMrY6YeBXDJdzaHTe7WXQRdXr5Jv+l1SIGJttNicNaam65wiiH7waAPH";
                X509Certificate rootCert_v1 = parseCertificate(pemCert);
                keyStore.setCertificateEntry("root_v1", rootCert_v1);
                acceptedAnchors.add(rootCert_v1);
            }

            // The list is used in stored order: the signing certificate must come first and each
            // later certificate must be the issuer of the one before it. The root itself need not
            // be included.
            final CertPath path = CertificateFactory.getInstance("X.509").generateCertPath(certificates);
            final CertPathValidator validator = CertPathValidator.getInstance(CertPathValidator.getDefaultType());
            // PKIXParameters(KeyStore) takes every trusted-certificate entry as an anchor and
            // throws if the store has none.
            final PKIXParameters params = new PKIXParameters(keyStore);
            // Revocation status is not consulted, so no CRL or OCSP lookup takes place.
            params.setRevocationEnabled(false);
            // A path that fails validation throws CertPathValidatorException, which the catch
            // below handles, rather than returning null.
            final PKIXCertPathValidatorResult result = (PKIXCertPathValidatorResult) validator.validate(path, params);

            if (result == null) {
                Logger2.warn("Certification chain validation failed");
                return false;
            }

            // The chosen anchor must equal one of the roots added for the current mode, using
            // X509Certificate.equals, which compares encoded forms.
            for (X509Certificate anchor : (ArrayList<X509Certificate>) acceptedAnchors) {
                if (anchor.equals(result.getTrustAnchor().getTrustedCert())) {
                    Logger2.info("Certification chain is valid");
                    return true;
                }
            }

            Logger2.warn("Certificate chain validation failed due to unexpected anchor: " + result.getTrustAnchor());
            return false;
        } catch (Exception e) {
            Logger2.errorWithCause("Error validating certificate chain.", e);
            return false;
        }
    }

    /**
     * Verify that the provided personal number matches the serial number (OID.2.5.4.5) in the signing certificate.
     *
     * @param personalNumber personal number
     * @return true if provided personal number matches certificate subject
     */
    private boolean checkPersonalNumber(String personalNumber) {
        // Compares against the first certificate only. A certificate without that attribute gives
        // null, which never equals the input, and the comparison is exact and case-sensitive.
        // personalNumber must not be null, because it is the receiver of equals.
        String subjectSerialNumber = getSubjectSerialNumber(getSigningCertificate());
        if (!personalNumber.equals(subjectSerialNumber)) {
            Logger2.warn("Provided personal number does not match certificate subject serial number: " +
                    personalNumber + " != " + subjectSerialNumber);
            return false;
        }

        Logger2.info("Provided personal number matches certificate subject serial number");
        return true;
    }

    /**
     * Verify the signature value.
     */
    private boolean verifySignatureValue() {
        // initVerify below takes its public key from this certificate.
        X509Certificate cert = getSigningCertificate();
        // SignedInfo is looked up again from the stored root element rather than cached by the
        // constructor.
        Element signedInfo = findFirstChild(signatureElement, "SignedInfo");
        if (signedInfo == null) {
            Logger2.error("Missing required tag SignedInfo");
            return false;
        }

        StringBuilder sb = new StringBuilder();
        // The signed bytes are this serialisation of SignedInfo encoded as UTF-8, so any
        // difference from the signer's byte form makes verification fail.
        appendCanonical(signedInfo, sb, canonicalization);
        byte[] canonicalBytes;

        try {
            canonicalBytes = sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger2.error("Missing UTF-8 encoding");
            return false;
        }

        Signature verifier = null;

        try {
            // Each recognised method maps to a JCA algorithm name, while UNKNOWN fails
            // immediately.
            switch (signatureMethod) {
                case UNKNOWN:
                    Logger2.error("Unknown signature method, could not verify signature value");
                    return false;

                case DSA_SHA1:
                    verifier = Signature.getInstance("SHA1withDSA");
                    break;

                case RSA_SHA1:
                    verifier = Signature.getInstance("SHA1withRSA");
                    break;

                case RSA_SHA256:
                    verifier = Signature.getInstance("SHA256withRSA");
                    break;

                case RSA_SHA512:
                    verifier = Signature.getInstance("SHA512withRSA");
                    break;
            }
        } catch (NoSuchAlgorithmException e) {
            Logger2.errorWithCause("Signing algorithm for " + signatureMethod + " not found", e);
            return false;
        }

        // Malformed Base64 in the signature value throws IllegalArgumentException, which is caught
        // and reported as a failed verification.
        try {
            verifier.initVerify(cert);
            verifier.update(canonicalBytes);
            boolean result = verifier.verify(Base64.decode(signatureValue, Base64.DEFAULT));
            if (!result) {
                Logger2.warn("Signature value failed verification!");
                return false;
            }
        } catch (Exception e) {
            Logger2.errorWithCause("Error verifying signature value", e);
            return false;
        }

        Logger2.info("Signature value is valid");
        return true;
    }

    /**
     * Returns the first certificate in X509Data order, or null when none were embedded.
     */
    public X509Certificate getSigningCertificate() {
        return certificates.isEmpty() ? null : (X509Certificate) certificates.get(0);
    }

    /**
     * This is the main method to use to validate a BankID Signature.
     * It will verify:
     * - The personal number matches the subject serial number in the signing certificate
     * - The digest values
     * - The signature value
     * - The certificate chain
     * <p/>
     * When testSystem is true, the chain is checked against the BankID test root instead
     * of the production roots.
     */
    public boolean validate(String personalNumber, boolean testSystem) {
        // Guards the later checks, all of which read the first certificate.
        if (getSigningCertificate() == null) {
            Logger2.error("Missing signing certificate");
            return false;
        }

        if (!checkPersonalNumber(personalNumber)) return false;

        // An empty reference list passes this loop without any digest being checked.
        for (Reference ref : (ArrayList<Reference>) references)
            if (!ref.verifyDigest()) return false;

        if (!verifySignatureValue()) return false;

        if (!validateCertificateChain(testSystem)) return false;

        return true;
    }

    /**
     * Only two canonicalization URIs are recognised; anything else, including null, maps to
     * UNKNOWN. The same mapping is used for SignedInfo and for Reference transforms.
     */
    private enum CanonicalizationMethod {
        C14N_10,
        C14N_11,
        UNKNOWN;

        public static CanonicalizationMethod fromUri(String uri) {
            if ("http://www.w3.org/TR/2001/REC-xml-c14n-20010315".equals(uri)) return CanonicalizationMethod.C14N_10;
            if ("http://www.w3.org/2006/12/xml-c14n11".equals(uri)) return CanonicalizationMethod.C14N_11;
            Logger2.notice("Unknown canonicalization method algorithm: " + uri);
            return CanonicalizationMethod.UNKNOWN;
        }
    }

    private enum DigestMethod {
        SHA1,
        SHA256,
        UNKNOWN;

        /**
         * Recognises SHA-1 and SHA-256, the latter through its xmlenc URI; any other value, or
         * null, maps to UNKNOWN, which makes verifyDigest fail.
         */
        public static DigestMethod fromUri(String uri) {
            if ("http://www.w3.org/2000/09/xmldsig#sha1".equals(uri)) return DigestMethod.SHA1;

            if ("http://www.w3.org/2001/04/xmlenc#sha256".equals(uri)) return DigestMethod.SHA256;

            Logger2.notice("Unknown digest method algorithm: " + uri);
            return DigestMethod.UNKNOWN;
        }
    }

    private enum SignatureMethod {
        DSA_SHA1,
        RSA_SHA1,
        RSA_SHA256,
        RSA_SHA512,
        UNKNOWN;

        /**
         * Exact URI matches select DSA-SHA1 or one of three RSA variants; anything else becomes
         * UNKNOWN, which verifySignatureValue rejects.
         */
        public static SignatureMethod fromUri(String uri) {
            if ("http://www.w3.org/2000/09/xmldsig#dsa-sha1".equals(uri)) return SignatureMethod.DSA_SHA1;

            if ("http://www.w3.org/2000/09/xmldsig#rsa-sha1".equals(uri)) return SignatureMethod.RSA_SHA1;

            if ("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256".equals(uri)) return SignatureMethod.RSA_SHA256;

            if ("http://www.w3.org/2001/04/xmldsig-more#rsa-sha512".equals(uri)) return SignatureMethod.RSA_SHA512;

            Logger2.notice("Unknown signature method algorithm: " + uri);
            return SignatureMethod.UNKNOWN;
        }
    }

    /**
     * Holds one Reference entry: the element it points at, the transform-selected
     * canonicalization, the digest algorithm and the expected Base64 digest. The class is static,
     * so it shares only the static helpers with the outer class.
     */
    private static class Reference {
        /**
         * Null when the URI is missing, is not a same-document "#" fragment, or when no element
         * carries that Id.
         */
        Element signedObject;
        CanonicalizationMethod canonicalization;
        DigestMethod digestMethod;
        String digestValue;

        /**
         * Resolves same-document references only. For example, URI "#obj1" gives the fragment
         * "obj1", which is searched case-insensitively from the document's root element, so the
         * target may lie outside the Signature element.
         */
        Reference(Element referenceElement) {
            final String uri = getAttributeOrChildText(referenceElement, "URI");
            if (uri == null || !uri.startsWith("#"))
                Logger2.notice("Unhandled Reference URI: " + uri);
            else
                signedObject = findElementById(Uri.parse(uri).getFragment(), findSignedObject(referenceElement));

            // Stays UNKNOWN unless a Transform names a recognised canonicalization; when several
            // do, the last recognised one wins.
            canonicalization = CanonicalizationMethod.UNKNOWN;

            final Element transforms = findFirstChild(referenceElement, "Transforms");
            if (transforms != null) {
                for (Element transform : (List<Element>) findChildren(transforms, "Transform")) {
                    String alg = getAttributeOrChildText(transform, "Algorithm");
                    CanonicalizationMethod meth = CanonicalizationMethod.fromUri(alg);
                    if (meth == CanonicalizationMethod.UNKNOWN)
                        Logger2.notice("Unhandled Transform algorithm: " + alg);
                    else
                        canonicalization = meth;
                }
            }

            // DigestMethod and DigestValue are mandatory; the exception propagates through the
            // outer constructor to parse.
            final Element digestMethodElm = findFirstChild(referenceElement, "DigestMethod");
            if (digestMethodElm == null)
                throw new IllegalStateException("Missing required tag DigestMethod in Reference: " + referenceElement);
            digestMethod = DigestMethod.fromUri(getAttributeOrChildText(digestMethodElm, "Algorithm"));

            final Node digestValue = findFirstChild(referenceElement, "DigestValue");
            if (digestValue == null)
                throw new IllegalStateException("Missing required tag DigestValue in Reference: " + referenceElement);
            // Taken verbatim, so whitespace around the value makes the string comparison in
            // verifyDigest fail.
            this.digestValue = digestValue.getTextContent();
        }

        /**
         * Walks up parent links until the parent is no longer an Element, that is, the Document,
         * and returns the topmost element. For example, starting from a Reference under SignedInfo
         * under Signature, the result is the Signature root.
         */
        private Element findSignedObject(Element parent) {
            final Node parentNode = parent.getParentNode();
            return parentNode instanceof Element
                    ? findSignedObject((Element) parentNode)
                    : parent;
        }

        /**
         * Recomputes the digest of the referenced subtree from appendCanonical's UTF-8 bytes and
         * compares its Base64 text with the stored value by exact string equality.
         */
        public boolean verifyDigest() {
            if (signedObject == null) {
                Logger2.error("Missing signed object");
                return false;
            }

            byte[] canonicalBytes;
            StringBuilder canonicalized = new StringBuilder();
            appendCanonical(signedObject, canonicalized, canonicalization);
            try {
                canonicalBytes = canonicalized.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger2.error("Missing UTF-8 encoding");
                return false;
            }

            MessageDigest digest = null;
            try {
                switch (digestMethod) {
                    case UNKNOWN:
                        // An unknown digest algorithm fails at once, without computing anything.
                        return false;

                    case SHA1:
                        digest = MessageDigest.getInstance("SHA-1");
                        break;

                    case SHA256:
                        digest = MessageDigest.getInstance("SHA-256");
                        break;
                }
            } catch (NoSuchAlgorithmException e) {
                Logger2.errorWithCause("Error reproducing reference digest value", e);
            }

            // NO_WRAP produces a single line, so a stored value that is broken across lines does
            // not match.
            String computed = Base64.encodeToString(digest.digest(canonicalBytes), Base64.NO_WRAP);
            if (!digestValue.equals(computed)) {
                Logger2.warn("Provided reference digest value does not match computed digest! (" + digestValue + "  vs  " + computed + ")");
                return false;
            }

            Logger2.info("Digest value for object " + signedObject.getNodeName() + " is valid");
            return true;
        }
    }
}
