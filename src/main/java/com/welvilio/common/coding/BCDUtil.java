/*
 * Packs decimal digit strings into BCD bytes, two digits per byte with the first digit in the high
 * nibble, and unpacks them back to digits. main round-trips a 20-digit sample.
 */
package com.welvilio.common.coding;

/**
 * 编码压缩：BCD码转换
 * @className BCDUtil
 */
public class BCDUtil {
	/***
	 * 将BCD码解码为数字.
	 * @param buf 待转换的BCD码缓冲区.
	 * @param startidx 待转换缓冲区的开始坐标.
	 * @param endidx 待转换缓冲区的结束坐标+1.
	 */
	public static String decode(byte[] buf, int startidx, int endidx) {
		StringBuffer sb = new StringBuffer();
		int n;
		char ch;
		for(int i=startidx; i<endidx; i++) {
			// Java bytes are signed, so adding 256 gives the 0-255 value; e.g. byte 0x91 reads as
			// -111, becomes 145, and yields '9' then '1'.
			if( buf[i]<0 )
				n = buf[i]+256;
			else
				n = buf[i];
			
			ch = (char)(n/16 +'0');
			sb.append(ch);
			
			ch = (char)(n%16 +'0');
			sb.append(ch);
		}
		
		return sb.toString();
	}
	
	public static String decode(byte[] buf) {
		StringBuffer sb = new StringBuffer();
		int n;
		char ch;
		for(int i=0; i<buf.length; i++) {
			if( buf[i]<0 )
				n = buf[i]+256;
			else
				n = buf[i];
			
			ch = (char)(n/16 +'0');
			sb.append(ch);
			
			ch = (char)(n%16 +'0');
			sb.append(ch);
		}
		
		return sb.toString();
	}
	
	public static void encode(String msgid, byte[] bbuf, int size) throws EncoderFieldOverflowException {
		// The string needs exactly two digits per output byte, e.g. size 10 needs 20 characters;
		// bbuf must hold at least size bytes.
		if( msgid.length()!=size*2 )
			throw new EncoderFieldOverflowException();
		
		char[] chars = msgid.toCharArray();
		for(int i=0; i<chars.length; i+=2) {
			bbuf[i/2] = (byte) ((chars[i]-'0')*16+(chars[i+1]-'0'));
		}
	}
	
	public static void main(String[] args) {
		String s = "15106103091444667210";
		byte[] bbuf = new byte[10];
		try {
			encode(s, bbuf, 10);
			System.out.println(decode(bbuf));
		} catch (EncoderFieldOverflowException e) {
			e.printStackTrace();
		}
		
		System.out.println("go");
	}

}
