/*
 * The generated enums of com.belvetia.butler.bloodpressure.thrift that are kept in
 * src/main/java/com/belvetia/butler/bloodpressure/thrift. This file is only included:
 * the compiler is not run on it (it lies outside src/main/thrift/*.thrift).
 */
namespace java com.belvetia.butler.bloodpressure.thrift

enum ECode {
  FAIL = 0
  INVALID_PARAM = 1
  INTERNAL_DB_ERROR = 2
  INTERNAL_SQL_ERROR = 3
  INTERNAL_ERROR = 4
}

/* 平台类型 */
enum Platform {
  IPHONE = 1
  ANDROID = 2
}
