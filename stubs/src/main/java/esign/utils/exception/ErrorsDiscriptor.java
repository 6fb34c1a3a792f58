/*
 * Stand-in for the maker's error framework: the error codes that the project raises.
 */
package esign.utils.exception;

import esign.utils.exception.collector.meta.ErrorMeta;

public interface ErrorsDiscriptor {

    ErrorMeta paramEmpty = new ErrorMeta(600001, "参数为空");

    ErrorMeta paramInvalid = new ErrorMeta(600002, "参数无效");

    ErrorMeta stamperFailed = new ErrorMeta(600003, "创建签章失败");

    ErrorMeta signError = new ErrorMeta(600004, "签署失败");

    ErrorMeta pdfPasswordError = new ErrorMeta(600005, "PDF密码错误");

    ErrorMeta mergeFailed = new ErrorMeta(600006, "合并签名失败");

    ErrorMeta SEAL_IMAGE_ERROR = new ErrorMeta(600007, "印章图片有误");

    ErrorMeta PAGE_ERROR = new ErrorMeta(600008, "页码有误");

    ErrorMeta FIELD_NOT_EXIST = new ErrorMeta(600009, "签名域不存在");

    ErrorMeta SEAL_AREA_ERROR = new ErrorMeta(600010, "签章区域有误");

    ErrorMeta DESCRIPTION_ERROR = new ErrorMeta(600011, "印章描述绘制失败");

    ErrorMeta PAGE_OUT_OF_RANGE = new ErrorMeta(600012, "页码超出范围: %s");

    ErrorMeta KEYWORD_NOT_FOUND = new ErrorMeta(600013, "找不到关键字");
}
