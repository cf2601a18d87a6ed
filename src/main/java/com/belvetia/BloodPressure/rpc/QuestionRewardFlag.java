/*
 * Thrift enum mapping three reward flag constants to integer codes 0 to 2, converted both ways by
 * getValue and findByValue.
 */
package com.belvetia.bloodpressure.rpc;

import org.apache.thrift.TEnum;

public enum QuestionRewardFlag implements TEnum {
	REWARD_NO(0), REWARD(1), REWARD_END(2);

	private final int value;

	private QuestionRewardFlag(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public static QuestionRewardFlag findByValue(int value) {
		switch (value) {
		case 0:
			return REWARD_NO;
		case 1:
			return REWARD;
		case 2:
			return REWARD_END;
		}
		// Unknown codes return null.
		return null;
	}
}
