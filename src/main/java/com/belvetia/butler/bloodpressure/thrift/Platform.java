package com.belvetia.butler.bloodpressure.thrift;

import org.apache.thrift.TEnum;

/**
 * 平台类型。
 */

public enum Platform implements TEnum {
  /**
   * iPhone平台
   */
  IPHONE(1),
  /**
   * Android平台
   */
  ANDROID(2);

  /**
   * The wire value starts at 1; 0 has no constant.
   */
  private final int value;

  private Platform(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value, as defined in the Thrift IDL.
   */
  public int getValue() {
    return value;
  }

  /**
   * Find a the enum type by its integer value, as defined in the Thrift IDL.
   * @return null if the value is not found.
   */
  public static Platform findByValue(int value) { 
    // Unknown values, including 0, yield null.
    switch (value) {
      case 1:
        return IPHONE;
      case 2:
        return ANDROID;
      default:
        return null;
    }
  }
}
