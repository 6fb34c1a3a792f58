/*
 * Result codes for signature verification, each pairing a string code, a numeric code and a
 * Chinese message. SUCCESS is 0 and failures run from 610001 to 610012. getMsg maps a numeric code
 * to its message, and formatter fills placeholders in a constant's message in place.
 */
package com.valvotra.tgpdfsign.error;

import org.apache.commons.lang.StringUtils;

public enum VerifyResultCode {
    SUCCESS("SUCCESS", 0, "操作成功"), // 成功
    SYSTEM_ERROR("SYSTEM_ERROR", 610001, "验证失败，系统内部错误"), // 功能执行异常
    SIGNATURE_PATTERN_ERROR("SIGNATURE_PATTERN_ERROR", 610002, "签名信息格式有误"),// 签名信息格式有误
    SEAL_PATTERN_ERROR("SEAL_COLLECT_ERROR", 610003, "印章信息格式有误"),// 印章信息格式有误
    SIGNCERT_COLLECT_ERROR("SIGNCERT_COLLECT_ERROR", 610004, "签章证书提取失败"),//签章证书提取失败
    SIGN_VERIFY_ERROR("SIGN_VERIFY_ERROR", 610005, "签名值验证失败"), // 签名值验证失败
    SEALCERT_NOTIN_SEALCERTLIST("SEALCERT_NOTIN_SEALCERTLIST", 610006, "签章者证书与电子印章不匹配"),// 签章者证书与电子印章匹配失败
    SIGN_TIME_NOTIN_SEALVALITE("SIGN_TIME_NOTIN_SEALVALITE", 610007, "签署时间不在印章有效期范围内"),// 签名时间不在印章有效期内
    VERIFY_SIGNCERT_NOPASS("VERIFY_SIGNCERT_NOPASS", 610008, "电子印章所有者数字证书无效"),// 电子印章所有者数字证书无效
    SIGN_TIME_NOTIN_CERTVALITE("SIGN_TIME_NOTIN_CERTVALITE", 610009, "签署时间不在证书有效期范围内"),//签名时间不在签章证书有效期内
    HASH_COMPARE__ERROR("HASH_COMPARE__ERROR", 610010, "原文杂凑对比失败"), // 原文杂凑对比失败
    FILE_IS_MODIFYED("FILE_IS_MODIFYED", 610011, "文档自签名以后已被修改"), // 文档自签名以后已被修改
    VERIFY_TIMESTAMP_NOPASS("VERIFY_TIMESTAMP_ERROR", 610012, "时间戳验证不通过") // 时间戳验证不通过
    ;

    private String code;
    private String message;
    /**
     * Holds the numeric errCode; it is boxed, so getMsg's == comparison against an int unboxes it
     * first.
     */
    private Integer NCode;

    private VerifyResultCode(String code, int errCode, String message) {
        this.code = code;
        this.message = message;
        this.NCode = errCode;
    }

    /**
     * Scans the constants by numeric code. An unknown code such as 999 returns the SYSTEM_ERROR
     * message, so the result is never null.
     */
    public static String getMsg(int errCode) {
        for (VerifyResultCode code : VerifyResultCode.values()) {
            if (code.getNCode() == errCode) {
                return code.message();
            }
        }
        return VerifyResultCode.SYSTEM_ERROR.message();
    }

    public String getCode() {
        return code;
    }

    public String message() {
        return message;
    }

    public Integer getNCode() {
        return NCode;
    }


    /**
     * Applies String.format to the message only when it is non-empty and stores the result in the
     * enum constant itself. The change is therefore seen by every later user of that constant, and
     * the method returns this for chaining.
     */
    public VerifyResultCode formatter(Object... args) {
        if (!StringUtils.isEmpty(this.message)) {
            for (int i = 0; i < args.length; ++i) {
                this.message = String.format(this.message, args);
            }
        }

        return this;
    }
}
