package com.valvotra.tgpdfsign.sign;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * Title: 字符串辅助类
 * </p>
 * 
 */
public final class StringUtil
{
	private StringUtil()
	{
	}

	/**
	 * <p>
	 * 描述：判断字符串是否为空，null，或长度不大于0
	 * </p>
	 * 
	 * @param str
	 *            字符串
	 * @return 返回处理结果
	 */
	public static boolean isEmptyOrNull(String str)
	{
		boolean rt = false;
		// Whitespace-only text counts as empty.
		if(str==null || str.trim().length()<=0){
			rt = true;
		}
		// The literal "null" in any letter case also counts as empty, but only without surrounding
		// spaces. "NULL" is empty; " null " is not.
		if (!rt)
		{
	        rt = equalsIgnoreCaseNullSafe(str, "null");
		}
		return rt;
	}

	/**
	 * <p>
	 * 描述：安全对比两个String值是否相等。null安全，忽略大小写
	 * </p>
	 * 
	 * @param str1 参与比较的字符串
	 * @param str2 参与比较的字符串
	 * @return true-相等，false-不相等
	 */
	public static boolean equalsIgnoreCaseNullSafe(String str1, String str2)
	{
		boolean bRet = false;
		if(str1!=null&& str2!=null){
			// Lower-cases both strings with the default locale before comparing.
			if (str1.toLowerCase().equals(str2.toLowerCase())){
				bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * <p>
	 * 描述：安全对比两个String值是否相等。null安全
	 * </p>
	 * 
	 * @param str1 参与比较的字符串
	 * @param str2 参与比较的字符串
	 * @return true-相等，false-不相等
	 */
	public static boolean equalsNullSafe(String str1, String str2)
	{
		boolean bRet = false;
		if(str1!=null&& str2!=null){
			if (str1.equals(str2)){
				bRet = true;
			}
		}
		return bRet;
	}

    /**
     * 删除空白
     * @param src 需要格式化的字符串
     * @return 格式化过的字符串
     */
    public static String removeWhitespace( String src )
    {
    	// Blank or "null" input returns null, not an empty string.
    	if(isEmptyOrNull(src)){
    		return null;
    	}
        // Removes every whitespace character, including \r and \n. For example, "a b\nc" becomes
        // "abc".
        final Pattern pattern =  Pattern.compile("\\s*|\r|\n");
        final Matcher matcher = pattern.matcher( src );

        return matcher.replaceAll("");

    }

}
