/*
 * Tracks intermediate copies of one file during signing. Each step renames a file to a fresh temp
 * path beside the original, and resume moves the newest temp file back to the original path and
 * deletes the rest.
 */
package com.valvotra.tgpdfsign.sign;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * <p>Title: 签名用的临时文件管理器</p>
 * 
 */
public class TempFileManager
{
    private static final com.valvotra.tgtext.text.log.Logger logger = com.valvotra.tgtext.text.log.LoggerFactory.getLogger(TempFileManager.class);
    /**
     * 需要操作的原始文件
     */
	private String filePath;
	
	private List<String> tempFiles = new ArrayList<String>();
	
	private String parentDir ;
	
	public TempFileManager(String filePath)
	{
	    File f = new File(filePath);
		this.filePath = filePath;
		// Temp files go in the original file's directory; getAbsoluteFile lets this work for a
		// bare file name too.
		this.parentDir = f.getAbsoluteFile().getParent();
	}
	
	/**
	 * 把原文件重命名为临时文件
	 */
	public String renameToTemp(String src)
	{
        File f = new File(src);
        String tempName = createTempPath();
        f.renameTo(new File(tempName));
        return tempName;
	}
	
	/**
	 * 把生成出来的最新一份重命名为原文件名
	 */
	public void resume()
	{
	    if (this.tempFiles.isEmpty())
        {
	        logger.f("there is no temporary file for resume! src: " + filePath);
	        return ;
        }
	    
	    String tmpFp = tempFiles.get(tempFiles.size() - 1);
	    File tmp = new File(tmpFp);
	    // If the rename fails, that path is dropped from the list, so the deletion below leaves
	    // the newest output on disk.
	    if (!tmp.renameTo(new File(filePath)))
        {
	        logger.f("resume failed, the latest file stays at: " + tmpFp);
	        tempFiles.remove(tmpFp);
        }
	    
	    deleteTempFiles();
	}
	
	/**
	 * 删除当前所有的临时文件
	 */
	public void deleteTempFiles()
	{
	    for (String item : this.tempFiles)
        {
            this.deleteFile(item);
        }
	    
	    this.tempFiles.clear();
	}
	
	private void deleteFile(String filePath)
	{
	    File f = new File(filePath);
	    if (!f.exists())
        {
            return ;
        }
	    
	    f.delete();
	}
	
	private String createTempPath()
	{
	    // The path is recorded before any file exists at it; deleteFile skips paths that were
	    // never created.
	    String tempFilePath = this.parentDir + "/" + UUID.randomUUID() + ".mid";
	    this.tempFiles.add(tempFilePath);
	    return tempFilePath;
	}
}
