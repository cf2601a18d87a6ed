/*
 * The generated classes of com.belvetia.bloodpressure.rpc that are kept in
 * src/main/java/com/belvetia/BloodPressure/rpc. This file is only included:
 * the compiler is not run on it, so these classes are not generated again.
 * Field ids, types and requiredness are those of the kept classes.
 */
namespace java com.belvetia.bloodpressure.rpc

include "logistics.thrift"

struct Alert {
  1: bool blood
  2: bool blood_distance
  3: bool report_week
  4: bool report_month
}

struct BloodPressInfo {
  1: string time
  2: string high_press
  3: string low_press
  4: string heart_rate
  5: string mood
  6: string remark
  7: i8 level
  8: i32 memberId
  9: i32 id
  10: i64 time_n
  11: string device_no
  12: i32 user_id
  13: i8 type
  14: string mc
  15: string device_model
  16: i32 device_id
  17: i8 remark_type
  18: binary remark_b
  19: i32 voice_remark_time
  20: string weight
}

struct Fanxian {
  1: i32 user_id
  2: i32 time
  3: double amount_fanxian
  4: double amount_total
  5: string project_name
  6: string hight_press
  7: string low_press
  8: string heart_rate
  9: i32 time_measure
  10: i8 type
}

struct LogistticsData {
  1: i32 goodsid
  2: string expressname
  3: string ordernum
  4: list<logistics.LogistticsTrack> track
}

struct QuestionImage {
  1: string image_big
  2: string image_small
}

enum QuestionRewardFlag {
  REWARD_NO = 0
  REWARD = 1
  REWARD_END = 2
}

enum QuestionType {
  TIME = 0
  HOT = 1
  REWARD = 2
  LATEST_REPLY = 3
  JING = 4
}

struct UserInfo {
  1: optional string email
  2: optional string pet_name
  3: optional string head_portrait
  4: optional string sex
  5: optional string age
  6: optional string height
  7: optional string weight
  8: optional string job
  9: optional string history
  10: optional i32 jifen
  11: optional i64 born_time
  12: i32 user_id
  13: optional i32 autoMeasure
  14: i8 isServerOn
  15: i32 device_id
  16: string phone_number
  17: string invite_code
}
