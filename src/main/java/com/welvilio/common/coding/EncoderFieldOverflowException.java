/*
 * Checked exception that BCDUtil.encode throws when the digit string length is not twice the field
 * size.
 */
package com.welvilio.common.coding;

/**
 * @className EncoderFieldOverflowException
 * @function 编码字段长度溢出异常 
 */
public class EncoderFieldOverflowException extends Exception {

	private static final long serialVersionUID = 1L;

}
