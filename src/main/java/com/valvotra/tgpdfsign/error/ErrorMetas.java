/*
 * Error descriptors for keyword lookup, signature fields, file saving, seal data and PDF loading.
 * Each is an implicitly public static final ErrorMeta with its own code from 600014 to 600019.
 */
package com.valvotra.tgpdfsign.error;

import esign.utils.exception.collector.meta.ErrorMeta;

/**
 * 600014-600019
 */
public interface ErrorMetas {

    ErrorMeta keywordNotFound =
            new ErrorMeta(600014, "找不到指定关键字");

    ErrorMeta signatureDomainNotFound =
            new ErrorMeta(600015, "指定签名域未找到");

    ErrorMeta fileSaveFailed =
            new ErrorMeta(600016, "文件保存失败");

    ErrorMeta sealDataInvalid =
            new ErrorMeta(600017, "印章数据有误，无法转换成有效的印章对象");

    ErrorMeta signatureDomainCountMismatch =
            new ErrorMeta(600018, "签名域个数与Signature个数不匹配");

    ErrorMeta pdfLoadFailed =
            new ErrorMeta(600019, "PDF加载失败");

}
