package com.valvotra.tgpdfsign.sign;

/**
 * Mutable counters for signing across one or more files. All int fields start at 0 and both
 * booleans start at false, so unset counters read as 0.
 */
public class SignPageState
{
    private int startQfPageNum;

    private int totalQfPageNum;

    private boolean lastFile = false;
    
    private int startQfSealNum;

    private int rangeSize;

    private int sealOffset;

    private int sealIndex;

    private int pageCount;

    private boolean multiple;

    private int mergeSealNum;

    /**
     * @return the startQfPageNum
     */
    public int getStartQfPageNum()
    {
        return startQfPageNum;
    }

    /**
     * @param startQfPageNum
     *            the startQfPageNum to set
     */
    public void setStartQfPageNum(int startQfPageNum)
    {
        this.startQfPageNum = startQfPageNum;
    }

    /**
     * @return the totalQfPageNum
     */
    public int getTotalQfPageNum()
    {
        return totalQfPageNum;
    }

    /**
     * @param totalQfPageNum
     *            the totalQfPageNum to set
     */
    public void setTotalQfPageNum(int totalQfPageNum)
    {
        this.totalQfPageNum = totalQfPageNum;
    }

    /**
     * @return the lastFile
     */
    public boolean getLastFile()
    {
        return lastFile;
    }

    /**
     * @param lastFile
     *            the lastFile to set
     */
    public void setLastFile(boolean lastFile)
    {
        this.lastFile = lastFile;
    }

    /**
     * Marks this as the last file once the given pages reach the total page count.
     */
    public void advancePages(int pageNum)
    {
        // The comparison is >=, so exactly reaching the total counts as the last file. A total of
        // 0 sets the flag for any non-negative sum.
        if (startQfPageNum + pageNum >= totalQfPageNum)
        {
            lastFile = true;
        }
    }

    /**
     * @return the startQfSealNum
     */
    public int getStartQfSealNum()
    {
        return startQfSealNum;
    }

    /**
     * @param startQfSealNum the startQfSealNum to set
     */
    public void setStartQfSealNum(int startQfSealNum)
    {
        this.startQfSealNum = startQfSealNum;
    }

    /**
     * @return the rangeSize
     */
    public int getRangeSize()
    {
        return rangeSize;
    }

    /**
     * @param rangeSize the rangeSize to set
     */
    public void setRangeSize(int rangeSize)
    {
        this.rangeSize = rangeSize;
    }

    /**
     * @return the sealOffset
     */
    public int getSealOffset()
    {
        return sealOffset;
    }

    /**
     * @param sealOffset the sealOffset to set
     */
    public void setSealOffset(int sealOffset)
    {
        this.sealOffset = sealOffset;
    }

    /**
     * @return the sealIndex
     */
    public int getSealIndex()
    {
        return sealIndex;
    }

    /**
     * @param sealIndex the sealIndex to set
     */
    public void setSealIndex(int sealIndex)
    {
        this.sealIndex = sealIndex;
    }

    /**
     * @return the pageCount
     */
    public int getPageCount()
    {
        return pageCount;
    }

    /**
     * @param pageCount the pageCount to set
     */
    public void setPageCount(int pageCount)
    {
        this.pageCount = pageCount;
    }

    /**
     * @return the multiple
     */
    public boolean isMultiple()
    {
        return multiple;
    }

    /**
     * @param multiple the multiple to set
     */
    public void setMultiple(boolean multiple)
    {
        this.multiple = multiple;
    }

    /**
     * @return the mergeSealNum
     */
    public int getMergeSealNum()
    {
        return mergeSealNum;
    }

    /**
     * @param mergeSealNum the mergeSealNum to set
     */
    public void setMergeSealNum(int mergeSealNum)
    {
        this.mergeSealNum = mergeSealNum;
    }
}
