/*
 * String helpers for distinguished names: padding a string to even length, splitting a DN into
 * attribute pairs, and pulling out the first CN or O value by plain text search. parseDnToMap does
 * not trim, so ", " separators leave a leading blank on keys.
 */
package com.valvotra.tgpdfsign.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CertDnUtils {

    /**
     * 长度转成偶数
     *
     * @param sn
     * @return
     */
    public static String makeEvenLength(String sn) {
        // Prepends one '0' to odd-length input, e.g. "ABC" becomes "0ABC"; null input throws
        // NullPointerException.
        if (sn.length() % 2 > 0) {
            return "0" + sn;
        } else {
            return sn;
        }
    }

    /***
     *  解析dn的字符串为map形式
     * @param dn
     * @return
     */
    public static Map<String, String> parseDnToMap(String dn) {
        Map<String, String> dnMap = new HashMap<String, String>();
        if (dn != null) {
            // dn 字符串中转义的逗号（\,）不作为分隔符
            String[] dns = dn.split("(?<!\\\\),");
            for (int i = 0; i < dns.length; i++) {
                // A segment with no '=' gives -1 here and the substring below throws; duplicate
                // keys keep the last value, and escape backslashes stay in values, e.g.
                // "CN=a\,b,O=X" maps CN to "a\,b".
                int indexOf = dns[i].indexOf('=');
                dnMap.put(dns[i].substring(0, indexOf), dns[i].substring(indexOf + 1));
            }
        }
        return dnMap;
    }

    /**
     * 获取证书主体
     *
     * @param certDn
     * @return
     */
    public static String getCommonName(String certDn) {
        String strCertDn = certDn;
        // Takes the first "CN=" occurrence and reads up to the next comma or the end, e.g.
        // "O=Acme,CN=Ann,C=CN" gives "Ann"; with no CN the result is empty.
        if (strCertDn.indexOf("CN=") >= 0) {
            strCertDn = strCertDn.substring(strCertDn.indexOf("CN="));
        } else {
            strCertDn = "";
        }

        if (StringUtils.isEmpty(strCertDn)) {
            return strCertDn;
        }

        String strCN = "";
        if (strCertDn.indexOf(",") > 0) {
            strCN = strCertDn.substring(strCertDn.indexOf("CN=") + 3, strCertDn.indexOf(","));
        } else {
            strCN = strCertDn.substring(strCertDn.indexOf("CN=") + 3);
        }
        return strCN;
    }

    public static String getOrganization(String certDn) {
        String strCertDn = certDn;
        // Same steps as getCommonName with "O=" and a two-character skip, e.g. "CN=Ann,O=Acme"
        // gives "Acme".
        if (strCertDn.indexOf("O=") >= 0) {
            strCertDn = strCertDn.substring(strCertDn.indexOf("O="));
        } else {
            strCertDn = "";
        }

        if (StringUtils.isEmpty(strCertDn)) {
            return strCertDn;
        }

        String strO = "";
        if (strCertDn.indexOf(",") > 0) {
            strO = strCertDn.substring(strCertDn.indexOf("O=") + 2, strCertDn.indexOf(","));
        } else {
            strO = strCertDn.substring(strCertDn.indexOf("O=") + 2);
        }
        return strO;
    }

}
