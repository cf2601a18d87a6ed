/*
 * Thrift enum mapping five question type constants to integer codes 0 to 4; getValue and
 * findByValue convert between them.
 */
package com.belvetia.bloodpressure.rpc;

import org.apache.thrift.TEnum;

public enum QuestionType implements TEnum {
	TIME(0), HOT(1), REWARD(2), LATEST_REPLY(3), JING(4);

	private final int value;

	private QuestionType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public static QuestionType findByValue(int value) {
		switch (value) {
		case 0:
			return TIME;
		case 1:
			return HOT;
		case 2:
			return REWARD;
		case 3:
			return LATEST_REPLY;
		case 4:
			return JING;
		}
		// Any other code yields null, so callers must check.
		return null;
	}
}
