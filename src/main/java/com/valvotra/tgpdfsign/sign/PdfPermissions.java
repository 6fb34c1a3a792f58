package com.valvotra.tgpdfsign.sign;

/**
 * Every permission starts as allowed, so a new instance restricts nothing until a setter clears a
 * flag. The eight flags match the eight user access permissions of the PDF standard security
 * handler.
 */
public class PdfPermissions
{
    
    private boolean allowPrinting = true; // 允许打印
    private boolean allowModifyContents = true; // 允许更改内容
    private boolean allowCopy = true; // 允许拷贝
    private boolean allowModifyAnnotations = true; // 允许修改批注
    private boolean allowFillIn = true; // 允许填写表单
    private boolean allowScreenReaders = true; // 允许读屏
    private boolean allowAssembly = true; // 允许组合文档
    /**
     * Degraded printing is a separate flag from allowPrinting. Clearing one does not change the
     * other, so each must be set on its own.
     */
    private boolean allowDegradedPrinting = true; // 允许降级打印

    /**
     * @return the allowPrinting
     */
    public boolean getAllowPrinting()
    {
        return allowPrinting;
    }

    /**
     * @param allowPrinting the allowPrinting to set
     */
    public void setAllowPrinting(boolean allowPrinting)
    {
        // Setters only store the flag. Nothing keeps related flags, such as the two printing
        // flags, consistent with each other.
        this.allowPrinting = allowPrinting;
    }

    /**
     * @return the allowModifyContents
     */
    public boolean getAllowModifyContents()
    {
        return allowModifyContents;
    }

    /**
     * @param allowModifyContents the allowModifyContents to set
     */
    public void setAllowModifyContents(boolean allowModifyContents)
    {
        this.allowModifyContents = allowModifyContents;
    }

    /**
     * @return the allowCopy
     */
    public boolean getAllowCopy()
    {
        return allowCopy;
    }

    /**
     * @param allowCopy the allowCopy to set
     */
    public void setAllowCopy(boolean allowCopy)
    {
        this.allowCopy = allowCopy;
    }

    /**
     * @return the allowModifyAnnotations
     */
    public boolean getAllowModifyAnnotations()
    {
        return allowModifyAnnotations;
    }

    /**
     * @param allowModifyAnnotations the allowModifyAnnotations to set
     */
    public void setAllowModifyAnnotations(boolean allowModifyAnnotations)
    {
        this.allowModifyAnnotations = allowModifyAnnotations;
    }

    /**
     * @return the allowFillIn
     */
    public boolean getAllowFillIn()
    {
        return allowFillIn;
    }

    /**
     * @param allowFillIn the allowFillIn to set
     */
    public void setAllowFillIn(boolean allowFillIn)
    {
        this.allowFillIn = allowFillIn;
    }

    /**
     * @return the allowScreenReaders
     */
    public boolean getAllowScreenReaders()
    {
        return allowScreenReaders;
    }

    /**
     * @param allowScreenReaders the allowScreenReaders to set
     */
    public void setAllowScreenReaders(boolean allowScreenReaders)
    {
        this.allowScreenReaders = allowScreenReaders;
    }

    /**
     * @return the allowAssembly
     */
    public boolean getAllowAssembly()
    {
        return allowAssembly;
    }

    /**
     * @param allowAssembly the allowAssembly to set
     */
    public void setAllowAssembly(boolean allowAssembly)
    {
        this.allowAssembly = allowAssembly;
    }

    /**
     * @return the allowDegradedPrinting
     */
    public boolean getAllowDegradedPrinting()
    {
        return allowDegradedPrinting;
    }

    /**
     * @param allowDegradedPrinting the allowDegradedPrinting to set
     */
    public void setAllowDegradedPrinting(boolean allowDegradedPrinting)
    {
        this.allowDegradedPrinting = allowDegradedPrinting;
    }
}
