/*
 * Converts bytes to lowercase hex text, either compact or laid out for reading, and parses
 * uppercase hex text back into bytes.
 */
package com.welvilio.common.coding;

/**
 * 编码工具类
 * @className CodingUtil
 */
public class CodingUtil {

	public static String byte2hex4read(byte[] buf) {
		return byte2hex4read(buf, 0, buf.length);
	}
	/**
	 * 将buf中从pos到len(不含)的byte转换为便于阅读的Hex字符串,每字节后加空格,每16字节换行.
	 * @param buf
	 * @param pos
	 * @param len
	 */
	public static String byte2hex4read(byte[] buf, int pos, int len) {
		// len is an end index, not a count, and a null buf returns null. A line break comes
		// wherever the absolute index j is a multiple of 16, so output starting at pos 0 begins
		// with a newline.
		if( buf==null )
			return null;
		
		String s = "";
		for(int j=pos; j<len; j++) {
			if( j%16==0 )
				s += "\n  ";
			int i = buf[j] & 0xff;
			if (i < 16)
				s += "0";
			s += Integer.toHexString(i)+" ";
		}
		return s;
	}
	
	public static String byte2hex(byte[] buf) {
		return byte2hex(buf, 0, buf.length);
	}
	/**
	 * 将buf中从pos到len(不含)的byte转换为Hex字符串(每字节两个字符).
	 * @param buf
	 * @param pos
	 * @param len
	 */
	public static String byte2hex(byte[] buf, int pos, int len) {
		if( buf==null )
			return null;
		
		StringBuffer sb = new StringBuffer();
		for(int j=pos; j<len; j++) {
			// Masking with 0xff maps negative bytes to 0-255, and the padding keeps two characters
			// per byte: -1 becomes "ff", 10 becomes "0a".
			int i = buf[j] & 0xff;
			if (i < 16)
				sb.append('0');
			sb.append(Integer.toHexString(i));
		}
		return sb.toString();
	}
	/**
	 * 将s(Hex字符串,仅支持大写)转换为二进制(长度除2),如果不能整除2,保留除法的整数部分.
	 * 含非法字符时返回null.
	 * @param s
	 */
	public static byte[] Hex2bytes(String s) {
		
		byte[] src = s.getBytes();
		byte[] ret;
		// An odd trailing character is dropped: "ABC" gives the single byte 0xAB.
		if(src.length%2 == 0)
			ret = new byte[src.length / 2];
		else ret = new byte[(src.length - 1) / 2];
		for (int i = 0; i + 1 < src.length; i = i + 2) {
			int value;
			// Only 0-9 and A-F are accepted; lowercase or any other character makes the whole
			// result null.
			if (src[i] <= '9' && src[i] >= '0') {
				value = (src[i] - '0');
			} else if (src[i] <= 'F' && src[i] >= 'A') {
				value = (src[i] - 'A' + 10);
			} else {
				return null;
			}
			if (src[i + 1] <= '9' && src[i + 1] >= '0') {
				value = (value << 4) | (src[i + 1] - '0');
			} else if (src[i + 1] <= 'F' && src[i + 1] >= 'A') {
				value = (value << 4) | (src[i + 1] - 'A' + 10);
			} else {
				return null;
			}
			ret[i / 2] = (byte) value;
		}
		return ret;
	}

}
