/*
 * Stand-in for the maker's time-stamp parser: reads an RFC 3161 token with Bouncy Castle.
 */
package com.valvotra.timestamp.service.impl;

import java.util.Base64;
import java.util.Collection;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.tsp.TimeStampToken;

import com.valvotra.timestamp.bean.result.Result;
import com.valvotra.timestamp.bean.result.TimestampInfo;
import com.valvotra.timestamp.service.TimestampService;

public class TimestampServiceImpl implements TimestampService {

    /** IllegalArgumentException when the text is not a time-stamp token. */
    @Override
    public Result<TimestampInfo> parseTimestamp(String b64Token) {
        TimeStampToken token;
        try {
            token = new TimeStampToken(new CMSSignedData(Base64.getMimeDecoder().decode(b64Token)));
        } catch (Exception e) {
            throw new IllegalArgumentException("not a time-stamp token", e);
        }
        return new Result<>(new TimestampInfo(tsaName(token), token.getTimeStampInfo().getGenTime().getTime()));
    }

    private static String tsaName(TimeStampToken token) {
        @SuppressWarnings("unchecked")
        Collection<X509CertificateHolder> certs = token.getCertificates().getMatches(token.getSID());
        if (!certs.isEmpty()) {
            return cn(certs.iterator().next().getSubject());
        }
        GeneralName tsa = token.getTimeStampInfo().getTsa();
        if (tsa == null) {
            return null;
        }
        if (tsa.getTagNo() == GeneralName.directoryName) {
            return cn(X500Name.getInstance(tsa.getName()));
        }
        return tsa.getName().toString();
    }

    private static String cn(X500Name name) {
        RDN[] rdns = name.getRDNs(BCStyle.CN);
        return rdns.length > 0 ? IETFUtils.valueToString(rdns[0].getFirst().getValue()) : name.toString();
    }
}
