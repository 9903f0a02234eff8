/*
 * Pay mode types; toString gives the code, WeChatPay, which is the number the tests give WeChat
 * pay way types.
 */
package kd.occ.ocolmm.common.enums;

/**
 * 支付方式类型，toString 为支付方式类型的编码
 */
public enum PayModeEnum {
	WeChatPayType("WeChatPay");

	private final String number;

	PayModeEnum(String number) {
		this.number = number;
	}

	@Override
	public String toString() {
		return number;
	}
}
