/*
 * Stand-in for the maker's utilities: the time-stamp token of a CMS signer.
 */
package com.valvotra.tgtext.util;

import java.io.IOException;

import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.Store;

public class c {

    /** The time-stamp token in the unsigned attributes. */
    public static TimeStampToken a(AttributeTable unsignedAttributes) throws TSPException, IOException {
        Attribute attribute = unsignedAttributes.get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
        return new TimeStampToken(ContentInfo.getInstance(attribute.getAttrValues().getObjectAt(0)));
    }

    /** Whether the signer's certificate was valid at the token's time. */
    public static boolean a(Store<X509CertificateHolder> certs, SignerId signer, TimeStampToken token) {
        for (Object cert : certs.getMatches(signer)) {
            return ((X509CertificateHolder) cert).isValidOn(token.getTimeStampInfo().getGenTime());
        }
        return false;
    }
}
