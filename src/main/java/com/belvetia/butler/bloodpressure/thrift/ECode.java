package com.belvetia.butler.bloodpressure.thrift;

import org.apache.thrift.TEnum;

/**
 * 返回码，供客户端做判断做分支处理。
 */

public enum ECode implements TEnum {
  /**
   * 总错误，Server内部错误，全没理由的错都丢FAIL
   */
  FAIL(0),
  /**
   * 参数错误，Server参数输入错误即丢
   */
  INVALID_PARAM(1),
  /**
   * 数据库错误，Server访问数据库错误即丢
   */
  INTERNAL_DB_ERROR(2),
  /**
   * SQL语句执行错误，Server内部SQL错误即丢
   */
  INTERNAL_SQL_ERROR(3),
  /**
   * 内部出错，其他的内部错误
   */
  INTERNAL_ERROR(4);

  /**
   * Each constant's number is what travels on the wire and must match the IDL; renumbering breaks
   * decoding against the server.
   */
  private final int value;

  private ECode(int value) {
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
  public static ECode findByValue(int value) { 
    // Any number outside 0..4 yields null rather than throwing, so callers must handle null.
    switch (value) {
      case 0:
        return FAIL;
      case 1:
        return INVALID_PARAM;
      case 2:
        return INTERNAL_DB_ERROR;
      case 3:
        return INTERNAL_SQL_ERROR;
      case 4:
        return INTERNAL_ERROR;
      default:
        return null;
    }
  }
}
