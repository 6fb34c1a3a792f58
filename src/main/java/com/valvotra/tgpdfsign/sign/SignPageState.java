package com.valvotra.tgpdfsign.sign;

public class SignPageState
{
    private int startQfPageNum;

    private int totalQfPageNum;

    private boolean lastFile = false;
    
    private int startQfSealNum;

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
}
