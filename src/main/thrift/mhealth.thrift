/*
 * The service of com.belvetia.butler.bloodpressure.thrift that every task's client is made of,
 * with its structs and exceptions. MhealthService extends rpc.BloodPressService (which extends
 * rpc.OtherService), so that its client serves the tasks of both packages.
 * The kept enums of this package (ECode, Platform) are declared in mhealth/existing.thrift.
 */
namespace java com.belvetia.butler.bloodpressure.thrift

include "rpc.thrift"
include "mhealth/existing.thrift"

exception AException {
  1: string message
}

exception SessionExpiredException {
  1: string message
}

exception UserNotLoginException {
  1: string message
}

exception DuplicateUsernameException {
  1: string message
}

exception WrongUsernameOrPasswordException {
  1: string message
}

exception InvalidIdentifyingCodeException {
  1: string message
}

/* 手机信息，取session时上传 */
struct PhoneInfo {
  1: string appName
  2: string version
  3: string channel
  4: string imei
  5: string imsi
  6: string mac_address
  7: existing.Platform platform
  8: optional double longitude
  9: optional double latitude
}

/* 通用接口的返回：code "0000" 为成功，否则 message 为出错信息 */
struct CommonStruct {
  1: string code
  2: string message
  3: map<string, string> commonMap
  4: list<map<string, string>> commonList
}

service MhealthService extends rpc.BloodPressService {
  string getSession(1: PhoneInfo phoneInfo)

  CommonStruct bloodPressCommonAPI(1: string session, 2: string method, 3: map<string, string> params)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe,
            6: InvalidIdentifyingCodeException iice)

  list<CommonStruct> getMultDataAPI(1: string session, 2: string method, 3: map<string, string> params)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe)

  CommonStruct uploadDataAPI(1: string session, 2: string method, 3: list<map<string, string>> dataList,
                             4: list<map<string, binary>> binaryList)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe,
            6: InvalidIdentifyingCodeException iice)
}
