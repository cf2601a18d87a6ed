/*
 * Services, structs, enums and exceptions of com.belvetia.bloodpressure.rpc that the app calls
 * and reads. The kept classes of this package are declared in existing.thrift.
 */
namespace java com.belvetia.bloodpressure.rpc

include "existing.thrift"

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

/* 收藏、点赞、搜索的内容类型 */
enum tType {
  question
  answer
  tips
  recipes
  recommend
  video
}

/* 消息类别 */
enum MessageType {
  SYSTEM = 1           // 系统消息
  NOTICE = 2
  REPLY = 3            // 回复通知
  QUESTION = 4         // 问答
  DOCTOR_REQUEST = 5   // 关注请求
  FRIEND_REQUEST = 6   // 好友请求
  DELETE_FRIEND = 7    // 好友删除
  PRIVATE_LETTER = 8   // 私信
}

struct RetMsg {
  1: i32 flag
  2: string message
}

struct BingLi {
  1: i32 id
  2: i32 time
  3: i32 type
  4: string url
}

struct MedicineRecord {
  1: i32 id
  2: string name
  3: i32 begin_time
  4: i32 end_time
  5: string pinlv
  6: string jiliang
  7: string remark
  8: string url
  9: i32 tflag
}

struct AskDoctor {
  1: i32 id
  2: i32 doctor_id
  3: string user_name
  4: i32 gender
  5: i32 age
  6: string head_portrait
  7: string weight
  8: i32 history
  9: string descript
  10: string question
  11: string treat_history
  12: list<i32> id_list
  13: i32 medicine_begin_time
  14: i32 medicine_end_time
  15: i32 data_begin_time
  16: i32 data_end_time
  17: string data_image_url
  18: list<BingLi> bl_list
  19: list<MedicineRecord> mr_list
}

struct ChatInfo {
  1: i32 msgId
  2: i32 belong
  3: i32 type
  4: string content
  5: string small_img
  6: i32 time
}

struct DoctorInfo {
  1: i32 id
  2: string name
  3: string doctor_title
  4: string hospital_name
  5: string head_portrait
}

struct ChatListInfo {
  1: i32 ask_id
  2: string content
  3: DoctorInfo dinfo
  4: i32 message_num
}

struct CommonText {
  1: i32 args_id
  2: string title
  3: string content
  4: list<string> img_url
  5: string share_url
  6: i32 time
  7: i32 zan_num
  8: i32 collect_num
}

struct Device {
}

struct DeviceInfo {
}

struct Feedback {
}

struct Friend {
  1: i32 id
  2: string pet_name
  3: string head_portrait
}

struct GoodsInfo {
  1: i32 goods_id
  2: string goods_name
  3: string goods_summary
  4: string small_image
  5: double price
  6: i32 jifen_num
  7: i32 total_num
  8: i32 next_sale_date
}

struct HealthPlan {
  1: i32 id
  2: string title
  3: string summary
  4: string cover_image
  5: i32 use_num
  6: i32 comment_num
  7: i32 isUsed
}

struct HealthReport {
  1: i32 time_begin
  2: i32 time_end
  3: string bingli
  4: string life_data
  5: string remark
}

struct JiFenData {
  1: i32 jifen
}

struct Medicine {
}

struct Medicine4 {
  1: string name
  2: string cate
}

struct MedicineName {
  1: i32 id
  2: string name
  3: string first_letter
}

struct MedicineRemind {
  1: i32 type
}

struct Message {
  1: i32 messageId
  2: MessageType cate
  3: string title
  4: string summary
  5: string content
  6: string url
  7: string image_big
  8: i32 time_n
  9: i32 question_id
  10: i8 relation_type
  11: i32 visible
}

/* 订单的活动 */
struct HuoDong {
  1: string remark
  2: string hongdong_url
}

struct OrdersInfo {
  1: i32 id
  2: i32 goods_id
  3: string order_no         // 订单编号
  4: string merchant_no      // 商家编号
  5: string merchant_name    // 商家名称
  6: i32 buy_count           // 商品购买数量
  7: double goods_amount     // 商品支出
  8: double freight          // 运费支出
  9: double total_amount     // 消费总计
  10: i32 jifen_num          // 使用积分
  11: i32 jifen_change       // 积分变化
  12: i32 status             // 订单状态
  13: string remark
  14: string recipient
  15: string connect_phone
  16: string post_id
  17: string province
  18: string city
  19: string address
  20: string goods_name       // 商品名
  21: string goods_img        // 商品图
  22: double price           // 单价
  23: string comment          // 发表评价
  24: optional double actual_amount
  25: optional string goods_summary
  26: optional list<HuoDong> huodong
}

struct Question {
  1: i32 id
  2: i32 user_id
  3: string pet_name
  4: string head_portrait
  5: string question
  6: string sign
  7: string time_s
  8: i32 flag
  9: i32 count
  10: i32 last_reply_time
  11: i32 zan_num
  12: list<existing.QuestionImage> img
}

struct SengMsgInfo {
  1: i32 type
  2: string content
  3: binary image
  4: i32 doctorId
  5: i32 ask_id
}

struct Step {
}

struct TaskForJiFen {
}

struct Tips {
  1: i32 id
  2: string title
  3: string summary
  4: string content
  5: string image_big
  6: string share_url
  7: i32 time_n
  8: i32 isCollected
}

struct Update {
}

struct UserAccountInfo {
  1: string email
  2: string phone_number
}

struct Weight {
  1: double weight
}

struct WriteBack {
  1: i32 id_from
  2: string pet_name_from
  3: string pet_name_to
  4: string content
  5: i32 time
}

service OtherService {
  map<string, string> getContent(1: string session, 2: map<string, string> params)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
}

service BloodPressService extends OtherService {
  void addJiFen(1: string session, 2: i32 type)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  void agreeAddFriendship(1: string session, 2: i32 id)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  void agreeDoctorRequest(1: string session, 2: i32 id, 3: i8 relation_type)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  void applyForFriendship(1: string session, 2: string content)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  RetMsg bindDevice(1: string session, 2: Device device, 3: i32 type)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe,
            6: InvalidIdentifyingCodeException iice)
  RetMsg bindFanxianAccount(1: string session, 2: string account)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  void cancelCollect(1: string session, 2: i32 id, 3: tType type)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  void cancelDPRelationship(1: string session, 2: i32 docId)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  void cancelFriendship(1: string session, 2: i32 friendId)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  void changePasswordByPhoneNumber(1: string session, 2: string passwordEn, 3: string username,
                                   4: string identifyingCode)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe,
            6: InvalidIdentifyingCodeException iice)
  Update checkUpdate(1: string versionName, 2: string session)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe)
  RetMsg collect(1: string session, 2: i32 id, 3: tType type)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  void collectTips(1: string session, 2: i32 id)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  RetMsg commentHealthPlan(1: string session, 2: i32 id, 3: string comment, 4: i32 rank)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  void deleteBloodPress(1: string session, 2: list<i32> bloodPressId)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  void delMedicineRemind(1: string session, 2: i32 remindId)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  RetMsg editBloodPressData(1: string session, 2: existing.BloodPressInfo info)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe)
  void editMedicineRemind(1: string session, 2: MedicineRemind mr)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  RetMsg exchange(1: string session, 2: double amount)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  void feedback(1: string session, 2: string content)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  list<CommonText> getBanner(1: string session)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  list<DeviceInfo> getBindDevice(1: string session, 2: i32 type)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  list<existing.BloodPressInfo> getBloodPress(1: string session, 2: i32 minId, 3: i32 maxId, 4: i32 userId)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  list<CommonText> getBPVideoList(1: string session)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  list<ChatListInfo> getChatList(1: string session, 2: i32 page, 3: i32 type)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  list<ChatInfo> getChatRecord(1: string session, 2: i32 ask_id, 3: i32 msg_id, 4: i32 direction)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  list<Feedback> getFeedback(1: string session, 2: i32 max_id)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  list<HealthPlan> getHealthPlanList(1: string session)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  RetMsg getFlagForBindDevice(1: string session, 2: string device_reg_id)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe,
            6: InvalidIdentifyingCodeException iice)
  GoodsInfo getGoodsInfoById(1: string session, 2: i32 goods_id)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe)
  list<GoodsInfo> getGoodsList(1: string session, 2: i32 page)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  void getIdentifyingCode(1: string session, 2: string phoneNumber, 3: i32 type)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe)
  list<Medicine> getMedicine(1: string session, 2: i32 page, 3: i32 count, 4: i32 type)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  Medicine getMedicineByTiaoma(1: string session, 2: string code, 3: i32 type)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  list<MedicineName> getMedicineName(1: string session)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  list<MedicineRemind> getMedicineRemind(1: string session)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  list<Message> getMessage(1: string session, 2: i32 page)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  i32 getMessageCount(1: string session)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe)
  list<DoctorInfo> getMyDoctorList(1: string session, 2: i32 page, 3: i32 count)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  list<Friend> getMyFriends(1: string session)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  list<Question> getMyQuestion(1: string session, 2: i32 page, 3: i32 count)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe)
  list<existing.BloodPressInfo> getNewBloodPressData(1: string session, 2: i32 user_id)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe)
  list<OrdersInfo> getOrdersList(1: string session, 2: i32 page)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  void getPasswordByPhoneNumber(1: string session, 2: string phoneNumber, 3: i8 type)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: WrongUsernameOrPasswordException wupe)
  list<Question> getQuestion(1: string session, 2: i32 page, 3: i32 count, 4: existing.QuestionType type)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe)
  list<Step> getStepList(1: string session, 2: i32 minId, 3: i32 maxId, 4: i32 userId)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  JiFenData getTaskJiFen(1: string session)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  Tips getTipsById(1: string session, 2: i32 id)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  UserAccountInfo getUserAccountInfo(1: string session)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  existing.UserInfo getUserInfo(1: string session)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe)
  list<CommonText> getZuyuList(1: string session)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe,
            6: InvalidIdentifyingCodeException iice)
  void logout(1: string session)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  RetMsg makeZan(1: string session, 2: i32 id, 3: tType type)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe)
  existing.Alert operateAlert(1: string session, 2: i8 type, 3: i32 friendId, 4: existing.Alert alert)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  AskDoctor operateAskDoctor(1: string session, 2: i32 type, 3: AskDoctor ad)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe)
  list<HealthReport> operateHealthReport(1: string session, 2: i8 type, 3: HealthReport report)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  list<MedicineRecord> operateMedicineRecord(1: string session, 2: i8 type, 3: MedicineRecord record)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  void operateQuestion(1: string session, 2: Question question, 3: i8 type)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  list<string> operateSelfManagement(1: string session, 2: i8 type, 3: string content, 4: i16 page)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe)
  list<string> opreateDailyTask(1: string session, 2: string task, 3: i32 type)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  void raiseAnswer(1: string session, 2: i32 questionId, 3: string answer)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe)
  void registByPhoneNumber(1: string session, 2: string username, 3: string password,
                           4: string identifyingCode, 5: string invite_code)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe,
            6: InvalidIdentifyingCodeException iice)
  list<CommonText> searchHealthKnowledge(1: string session, 2: string keyword, 3: tType type, 4: i32 page)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe)
  list<Question> searchQuestion(1: string session, 2: i32 page, 3: i32 count, 4: string keyword)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe)
  ChatInfo sendMessage(1: string session, 2: SengMsgInfo message)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe)
  RetMsg sendPersonalLetter(1: string session, 2: i32 user_id, 3: string content)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  i32 setMedicineRemained(1: string session, 2: MedicineRemind mr)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  void setUserInfo(1: string session, 2: existing.UserInfo userInfo, 3: string extra)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe)
  void switchLoginUser(1: string session, 2: i32 id, 3: i32 mainId)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  RetMsg unBindDevice(1: string session, 2: string deviceId, 3: i32 type)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  void updateMessageStatus(1: string session, 2: i32 mid)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe)
  i32 uploadBloodPress(1: string session, 2: existing.BloodPressInfo info)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe)
  RetMsg uploadBloodPressList(1: string session, 2: list<existing.BloodPressInfo> bpList)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  string uploadHeadPortrait(1: string session, 2: binary image, 3: i32 type)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe)
  i32 uploadStep(1: string session, 2: Step step)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe)
  i32 uploadWeight(1: string session, 2: Weight weight)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe)
  void useHealthPlan(1: string session, 2: i32 plan_id, 3: i32 type)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle)
  void writeBack(1: string session, 2: i32 questionId, 3: i32 answerId, 4: i32 targetId, 5: string content)
    throws (1: AException ae, 2: SessionExpiredException see, 3: UserNotLoginException unle,
            4: DuplicateUsernameException due, 5: WrongUsernameOrPasswordException wupe)
}
