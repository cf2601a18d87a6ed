/*
 * Keeps the app's cached lists in memory in one shared instance and mirrors each to local storage
 * through PersistenceManager, while single strings and booleans go straight to PreferenceManager.
 * getInstance builds the instance once, and its constructor runs load, which reads every list
 * under its key and puts an empty list in place of any null result. Callers take a list from a
 * getter, change it in place, then call the matching setter, which writes that same list back
 * under its key. Chat records are read per id on first request and held in a map, and
 * destroyInstance lets the next getInstance reload everything.
 */
package com.belvetia.butler.bloodpressure.manager;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.ChatInfo;
import com.belvetia.bloodpressure.rpc.ChatListInfo;
import com.belvetia.bloodpressure.rpc.HealthPlan;
import com.belvetia.bloodpressure.rpc.JiFenData;
import com.belvetia.bloodpressure.rpc.MedicineName;
import com.belvetia.bloodpressure.rpc.Message;
import com.belvetia.bloodpressure.rpc.UserAccountInfo;
import com.belvetia.butler.bloodpressure.bean.AdInfo;
import com.belvetia.butler.bloodpressure.bean.AskRecordInfo;
import com.belvetia.butler.bloodpressure.bean.BulterMessage;
import com.belvetia.butler.bloodpressure.bean.CollectInfo;
import com.belvetia.butler.bloodpressure.bean.CommonText;
import com.belvetia.butler.bloodpressure.bean.DailyTaskInfo;
import com.belvetia.butler.bloodpressure.bean.DoctorInfo;
import com.belvetia.butler.bloodpressure.bean.Exchange;
import com.belvetia.butler.bloodpressure.bean.FamilyInfo;
import com.belvetia.butler.bloodpressure.bean.Fanxian;
import com.belvetia.butler.bloodpressure.bean.Feedback;
import com.belvetia.butler.bloodpressure.bean.GoodsInfo;
import com.belvetia.butler.bloodpressure.bean.GroupInfo;
import com.belvetia.butler.bloodpressure.bean.HealthKnowledge;
import com.belvetia.butler.bloodpressure.bean.HealthReport;
import com.belvetia.butler.bloodpressure.bean.JiFenTask;
import com.belvetia.butler.bloodpressure.bean.Medic;
import com.belvetia.butler.bloodpressure.bean.Medicine4;
import com.belvetia.butler.bloodpressure.bean.MedicineRecord;
import com.belvetia.butler.bloodpressure.bean.MedicineRemind;
import com.belvetia.butler.bloodpressure.bean.MyAnswer;
import com.belvetia.butler.bloodpressure.bean.PostInfo;
import com.belvetia.butler.bloodpressure.bean.Question;
import com.belvetia.butler.bloodpressure.bean.TaskForJiFen;
import com.belvetia.butler.bloodpressure.bean.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every getter returns the field itself, not a copy, so a change made through one caller is seen
 * by all others at once, but nothing reaches storage until the matching setter runs. Lists loaded
 * in the constructor stay the same objects for the life of the instance unless
 * setHotGoodsInfosList or setJxGoodsInfosList replaces one.
 */
public class GlobalValueManager {

	/**
	 * 运营模块
	 */
	/**
	 * 社区消息列表
	 */
	public static final String KEY_COMMUNITY_MESSAGE_LIST = "key_community_message_list";
    /**
     * 动态评论数
     */
    public static final String KEY_COMMUNITY_COMMENT_COUNT = "key_new_community_comment_count";
    /**
     * 动态删除
     */
    public static final String KEY_COMMUNITY_DELETE = "key_new_community_delete";
    /**
     * 动态点赞数
     */
    public static final String KEY_COMMUNITY_PRAISE_COUNT = "key_new_community_praise_count";
    /**
     * 管家消息列表
     */
    public static final String KEY_BULTER_MESSAGE_LIST = "key_bulter_message_list";

	/**
	 * 微商城广告列表
	 */
	public static final String KEY_MALL_ADINFO_LIST = "key_mall_ad_info_list";
	/**
	 * 广告列表
	 */
	public static final String KEY_ADINFO_LIST = "key_ad_info_list";
	/**
	 * Private list keys like this one are read only by load and written only by their matching
	 * setter. Changing a key's value means load no longer looks up the data saved under the old
	 * value.
	 */
	private static final String KEY_MES_REMIND = "key_mes_remind";
	/**
	 * Backs mExchangeList; written by setExchangeRecordList.
	 */
	private static final String KEY_EXCHANGE_RECORD_LIST = "key_exchange_record_list";
	/**
	 * Backs mFanxianList; written by setFanxianList.
	 */
	private static final String KEY_FANXIAN_LIST = "key_fanxian_list";
	/**
	 * 药盒里推荐的药品列表
	 */
	public static final String KEY_MEDIC = "key_medic";
	/**
	 * 药盒里的药品列表
	 */
	public static final String KEY_MYDRUG = "key_mydrug";
	/**
	 * 同城易是否开启语音
	 */
	public static final String KEY_IS_CLOSE_VOICE = "key_is_close_voice";
	/**
	 * 是否需要加减脉搏
	 */
	public static final String KEY_IS_HAVE_RED_FLAG = "key_is_have_red_flag";
	/**
	 * 提现的话费值
	 */
	public static final String KEY_WEIGHT = "key_weight";
	/**
	 * Public, but also the storage key for mTaskForJiFenList, read in load and written by
	 * setTaskForJiFen.
	 */
	public static final String KEY_JIFEN_TASK = "key_jifen_task";
	/**
	 * 存储环信的帐号和密码
	 * username 存KEY_EASEMOB_ID  password 存KEY_EASEMOB_PWD
	 */
	public static final String KEY_USER_INFO = "key_new_user_info";
	/**
	 * No method in this class refers to these two keys; setString and getString near the end
	 * accept any key, these included.
	 */
	public static final String KEY_EASEMOB_ID = "key_easemob_id";
	public static final String KEY_EASEMOB_PWD = "key_easemob_pwd";
	/**
	 * 我的血压记录是否为血压仪自动记录
	 */
	public static final String KEY_AUTO_MEASURE_FLAG = "key_auto_measure_flag";

	/**
	 * No method here refers to this key; the preference helpers at the end of the class take it
	 * like any other string.
	 */
	public static final String KEY_DEVICE_ID = "key_device_id";

	public static final String KEY_CITY_LOCATION = "key_city_location";

	/**
	 * 目前所在的省份
	 */
	public static final String KEY_PROVINCE_LOCATION = "key_province_location";

	/**
	 * 全局提醒时间
	 */
	public static final String KEY_TIME = "key_time";
	/**
	 * 血压仪使用状态
	 */
	public static final String KEY_LL_LOCATION = "key_ll_location";
	/**
	 * 精选商品栏
	 */
	public static final String KEY_JX_GOODS_INFO_LIST = "key_jx_goods_info_list";
	/**
	 * 热门商品栏
	 */
	public static final String KEY_HOT_GOODS_INFO_LIST = "key_hot_goods_info_list";

	/**
	 * 新鲜事通栏key
	 */
	public static final String KEY_POST_INFO_LIST = "key_post_info_list";

	/**
	 * 意见反馈
	 */
	public static final String KEY_FEEDBACK_LIST = "key_feedback_list";

	/**
	 * 外部副键
	 */
	public static final String KEY_MAIN_ID = "key_main_id";
	/**
	 * 是否是收藏页面的健康知识
	 */
	public static final String KEY_HK_IS_COLLECT = "key_hk_is_collect";
	/**
	 * 首次使用健康小家引导
	 */
	public static final String KEY_HEALTH_REPOTR_TIPS = "key_health_report_tips";
	/**
	 * 首次使用健康小家健康知识引导
	 */
	public static final String KEY_HEALTH_KNOWLEDGE_TIPS = "key_health_knowledge_tips";
	/**
	 * 首次使用健康小家健康调查引导
	 */
	public static final String KEY_HEALTH_SURVEY_TIPS = "key_health_survey_tips";
	/**
	 * 家族列表
	 */
	public static final String KEY_FAMILY_INFO = "key_family_info";

	/**
	 * 每日自测记录
	 */
	private static final String KEY_DAILY_SELF_MANAGE_HISTORY_LIST = "key_daily_self_manage_history_list";
	/**
	 * 每日自测数据
	 */
	public static final String KEY_DAILY_SELF_MANAGE_TODAY = "key_daily_self_manage_today";

	/**
	 * 健康小管家数据缓存
	 */
	public static final String KEY_HEALTH_REPORT_LIST = "key_new_health_report_list";
	/**
	 * Together with KEY_HEALTH_REPORT_LIST above, these keys back the knowledge,
	 * consultation-record, doctor, butler-doctor and my-doctor lists read in load, and each has
	 * one setter that writes it.
	 */
	public static final String KEY_HEALTH_KNOWLEDGE_LIST = "key_new_health_knowledge_list";
	public static final String KEY_ASK_RECORD_LIST = "key_new_ask_record_list";
	public static final String KEY_DOCTOR_INFO_LIST = "key_new_doctor_info_list";
	public static final String KEY_BUTLER_INFO_LIST = "key_butler_info_list";
	public static final String KEY_MY_DOCTOR_INFO_LIST = "key_my_doctor_info_list";
	/**
	 * Holds the rpc DoctorInfo list, a different element type from the bean DoctorInfo under
	 * KEY_MY_DOCTOR_INFO_LIST. Swapping the two keys would make load hand out lists whose elements
	 * fail with ClassCastException when used.
	 */
	private static final String KEY_MY_DOCTOR_LIST = "key_my_doctor_list";
	/**
	 * Backs mMyChatListInfo; per-id chat records are stored separately under KEY_CHAT_INFO_LIST
	 * plus the id.
	 */
	private static final String KEY_MY_CHAT_LIST_INFO = "key_my_chat_list_info";
	/**
	 * 咨询室聊天记录，每个咨询一份：后面接咨询的 ask_id
	 */
	private static final String KEY_CHAT_INFO_LIST = "key_chat_info_list_";
	/**
	 * 健康方案和每日任务
	 */
	private static final String KEY_HEALTH_PLAN_LIST = "key_health_plan_list";
	/**
	 * Backs mDailyTaskList; written by setDailyTaskList.
	 */
	private static final String KEY_DAILY_TASK_LIST = "key_daily_task_list";

	/** 问题边上的小红点是否显示 **/
	public static final String KEY_ASK_RECORD_TIPS = "key_ask_record_tips";
	/** 首次使用健康小管家引导 **/
	public static final String KEY_IS_NOT_FIRST_USE_APP_STRING = "key_is_not_first_use_app";

	/** 是否竖屏显示 **/
	public static final String KEY_IS_VERTICAL_DISPLAY = "key_is_vertical_display";

	/**
	 * 自问自答缓存
	 */
	private static final String KEY_NEWQUESTION = "key_new_newquestion";
	/**
	 * These question and group keys each back one list read in load and written by a setter of
	 * matching name, e.g. KEY_HOTQUESTION by setHotQuestion and KEY_HOT_GROUP_LIST by
	 * setHotGroupList.
	 */
	private static final String KEY_HOTQUESTION = "key_new_hotquestion";
	private static final String KEY_TOPQUESTION = "key_new_topquestion";
	private static final String KEY_HOT_GROUP_LIST = "key_new_hot_group_list";
	private static final String KEY_MY_GROUP_LIST = "key_new_my_group_list";
	/**
	 * KEY_MYQUESTION and KEY_MYANSWER back mQuestionList and mAnswerList, whose accessors are
	 * getMyQuestion/setMyQuestion and getMyAnswer/setMyAnswer rather than names that follow the
	 * fields.
	 */
	private static final String KEY_MYQUESTION = "key_new_myquestion";
	private static final String KEY_MYANSWER = "key_new_myanswer";
	/**
	 * Backs mCollectList through getMyCollect and setMyCollect.
	 */
	private static final String KEY_MY_COLLECT = "key_new_my_collect";

	/**
	 * 是否登陆的key值
	 */
	public static final String KEY_IS_LOGIN = "key_is_login";
	/**
	 * No method here refers to this key or KEY_IS_LOGIN; they go through the preference helpers
	 * like the other public flags.
	 */
	public static final String KEY_USER_ID = "key_user_id";
	/**
	 * 首页视频列表缓存
	 */
	private static final String KEY_VIDEO_LIST = "key_new_video_list";
	/**
	 * From here to KEY_MESSAGE_LIST, each private key backs one collection loaded in load and
	 * saved by its own setter.
	 */
	private static final String KEY_DRUG_REMIND = "key_drug_remind";
	private static final String KEY_DRUG_NAME = "key_drug_name";
	private static final String KEY_USER_ACCOUNT_INFO_LIST = "key_user_account_info_list";
	/**
	 * The one map among them. When load finds nothing stored, it uses JiFenManager.getJifenTasks()
	 * rather than an empty collection.
	 */
	private static final String KEY_JIFEN_CACHE = "key_jifen_cache";
	private static final String KEY_JIFEN_DATA_LIST = "key_jifen_data_list";
	private static final String KEY_GOODS_INFO_LIST = "key_goods_info_list";
	private static final String KEY_JIFEN_MALL_GOODS_LIST = "key_jifen_mall_goods_list";
	private static final String KEY_ZUYU_LIST = "key_zuyu_list";
	private static final String KEY_BP_KNOWLEDGE_LIST = "key_bp_knowledge_list";
	private static final String KEY_EXPERT_ADVICE_LIST = "key_expert_advice_list";
	private static final String KEY_HEALTH_RECIPES_LIST = "key_health_recipes_list";
	private static final String KEY_ABOUT_VIDEO_LIST = "key_about_video_list";
	private static final String KEY_MESSAGE_LIST = "key_message_list";
	/**
	 * Static and overwritten by every getInstance call, so it always holds the Context most
	 * recently passed in. Only saveHotGoodsInfosList and saveJxGoodsInfosList read it, so those
	 * two write with whichever Context that was.
	 */
	private static Context mContext;
	/**
	 * Set by getInstance when null, cleared only by destroyInstance.
	 */
	private static GlobalValueManager instance = null;
	/**
	 * Each list field below except mDrugCollectionList is assigned in load with a non-null
	 * fallback. Only setHotGoodsInfosList and setJxGoodsInfosList can later replace one, and they
	 * store whatever list is passed, null included.
	 */
	private List<BulterMessage> mCommunityMessageList;
	private List<BulterMessage> mBulterMessageList;
	private List<MedicineRemind> mDrugRemindList;
	private List<AdInfo> mMallAdBannerList;
	private List<AdInfo> mAdBannerList;
	private List<MedicineRemind> mMesRemindList;
	private List<Exchange> mExchangeList;
	private List<Fanxian> mFanxianList;
	private List<Medic> mMedicList;
	private List<MedicineRecord> mMyDrugList;
	/**
	 * Never read from or written to storage and has no setter. It starts empty with each new
	 * instance and is lost when destroyInstance runs, so callers can only fill it in place through
	 * getDrugCollectionList.
	 */
	private List<Medicine4> mDrugCollectionList = new ArrayList<>(); // 药品收藏
	private List<CommonText> mVideoList;
	private List<String> mDailySelfManageHistoryList;
	private List<TaskForJiFen> mTaskForJiFenList;
	private List<FamilyInfo> mFamilyList;
	private List<Feedback> mFeedBackList;
	private List<UserInfo> mUserInfoList;
	private List<HealthReport> mHealthReportList;
	private List<HealthKnowledge> mHealthKnowledgeList;
	private List<AskRecordInfo> mAskRecordInfoList;
	private List<DoctorInfo> mDoctorInfoList;
	private List<DoctorInfo> mMyDoctorInfoList;
	private List<DoctorInfo> mButlerDoctorInfoList;
	private List<com.belvetia.bloodpressure.rpc.DoctorInfo> mMyDoctorList;
	private List<ChatListInfo> mMyChatListInfo;
	/**
	 * Keyed by the id passed to getChatInfoList. An id is present only after that method has run
	 * for it, and no method here removes an entry while the instance lives.
	 */
	private Map<String, List<ChatInfo>> mChatInfoLists = new HashMap<>();
	private List<HealthPlan> mHealthPlanList;
	private List<DailyTaskInfo> mDailyTaskList;
	private List<Question> mTopQuestion;
    private List<Question> mHotQuestion;
    private List<Question> mNewQuestion;
    private List<Question> mQuestionList;  //我的问题列表
    private List<MyAnswer> mAnswerList;  //我的回答列表
    private List<CollectInfo> mCollectList;  //我的收藏列表
    private List<GroupInfo> mHotGroupList;  //热门圈子列表
    private List<GroupInfo> mMyGroupList;  //我的圈子
	private List<GoodsInfo> mJxGoodsInfosList; // 精选商品数据源
	private List<GoodsInfo> mHotGoodsInfosList; //热门商品数据源
	private List<PostInfo> mPostInfoList;
	private List<UserAccountInfo> mUserAccountInfoList;
	/**
	 * Its fallback comes from JiFenManager.getJifenTasks() rather than an empty map; see load.
	 */
	private Map<Integer, JiFenTask> mJiFenCache; // 积分任务完成情况
	private List<JiFenData> mJiFenDataList;
	private List<MedicineName> mDrugNameList;
	private List<GoodsInfo> mGoodsInfosList; // 积分商城商品
	/**
	 * Uses the rpc GoodsInfo type, unlike the bean GoodsInfo held by mGoodsInfosList and the two
	 * goods columns above.
	 */
	private List<com.belvetia.bloodpressure.rpc.GoodsInfo> mJiFenMallGoodsList;
	/**
	 * The five lists from here to mAboutVideoList hold rpc CommonText, while mVideoList holds the
	 * bean CommonText. The two types share a simple name, so check imports before moving code
	 * between them.
	 */
	private List<com.belvetia.bloodpressure.rpc.CommonText> mZuyuList;
	private List<com.belvetia.bloodpressure.rpc.CommonText> mBpKnowledgeList;
	private List<com.belvetia.bloodpressure.rpc.CommonText> mExpertAdviceList;
	private List<com.belvetia.bloodpressure.rpc.CommonText> mHealthRecipesList;
	private List<com.belvetia.bloodpressure.rpc.CommonText> mAboutVideoList;
	private List<Message> mMessageList; // 我的消息

	/**
	 * Returns the one shared instance, creating it on the first call. Creation runs load, which
	 * reads every cached list from storage, so that first call does all the reading on the
	 * caller's thread. Being synchronized, two simultaneous first calls cannot both build an
	 * instance.
	 */
	public static synchronized GlobalValueManager getInstance(Context context) {
		// Runs before the null check, so even when the instance already exists the stored Context
		// is replaced by this one.
		mContext = context;
		if (instance == null) {
			// The constructor receives the same context, so load reads with it.
			instance = new GlobalValueManager(context);
		}
		return instance;
	}

	/**
	 * Private, so instances come only from getInstance. Every cached list except the per-id chat
	 * records is read here, up front.
	 */
	private GlobalValueManager(Context context) {
		load(context);
	}

	/**
	 * 加载本地数据，以免数据丢失
	 */
	@SuppressWarnings("unchecked")
	private void load(Context context) {
		// Each block follows one pattern: fetch the object stored under a key, cast it, and fall
		// back to a new empty list on null, so each list getter returns non-null right after
		// construction. The cast is unchecked: a stored object that is not a List fails right
		// here, but wrong element classes only surface as ClassCastException later, where an
		// element is used.
		mDrugRemindList = (List<MedicineRemind>) PersistenceManager.getInstance(context).getObject(KEY_DRUG_REMIND);
		if (mDrugRemindList == null) {
			mDrugRemindList = new ArrayList<>();
		}
		mAdBannerList = (List<AdInfo>) PersistenceManager.getInstance(context).getObject(KEY_ADINFO_LIST);
		if (mAdBannerList == null) {
			mAdBannerList = new ArrayList<>();
		}
		mMallAdBannerList = (List<AdInfo>) PersistenceManager.getInstance(context).getObject(KEY_MALL_ADINFO_LIST);
		if (mMallAdBannerList == null) {
			mMallAdBannerList = new ArrayList<>();
		}
		mMesRemindList = (List<MedicineRemind>) PersistenceManager.getInstance(context).getObject(KEY_MES_REMIND);
		if (mMesRemindList == null) {
			mMesRemindList = new ArrayList<>();
		}
		mVideoList = (List<CommonText>) PersistenceManager.getInstance(context).getObject(KEY_VIDEO_LIST);
		if (mVideoList == null) {
			mVideoList = new ArrayList<>();
		}
		// Holds plain strings rather than bean objects, reached only through
		// getDailySelfManageHistoryList and its setter.
		mDailySelfManageHistoryList = (List<String>) PersistenceManager.getInstance(context).getObject(KEY_DAILY_SELF_MANAGE_HISTORY_LIST);
		if (mDailySelfManageHistoryList == null) {
			mDailySelfManageHistoryList = new ArrayList<>();
		}
		mTaskForJiFenList = (List<TaskForJiFen>) PersistenceManager.getInstance(context).getObject(KEY_JIFEN_TASK);
		if (mTaskForJiFenList == null) {
			mTaskForJiFenList = new ArrayList<>();
		}
		// 饭券提现
		mFanxianList = (List<Fanxian>) PersistenceManager.getInstance(context).getObject(KEY_FANXIAN_LIST);
		if (mFanxianList == null) {
			mFanxianList = new ArrayList<>();
		}
		//家族
		mFamilyList = (List<FamilyInfo>) PersistenceManager.getInstance(context).getObject(KEY_FAMILY_INFO);
		if (mFamilyList == null) {
			mFamilyList = new ArrayList<>();
		}
		//易医盒子
		mUserInfoList = (List<UserInfo>) PersistenceManager.getInstance(context).getObject(KEY_USER_INFO);
		if (mUserInfoList == null) {
			mUserInfoList = new ArrayList<>();
		}
		mHealthReportList = (List<HealthReport>) PersistenceManager.getInstance(context).getObject(KEY_HEALTH_REPORT_LIST);
		if (mHealthReportList == null) {
			mHealthReportList = new ArrayList<>();
		}
		mHealthKnowledgeList = (List<HealthKnowledge>) PersistenceManager.getInstance(context).getObject(KEY_HEALTH_KNOWLEDGE_LIST);
		if (mHealthKnowledgeList == null) {
			mHealthKnowledgeList = new ArrayList<>();
		}
		mAskRecordInfoList = (List<AskRecordInfo>) PersistenceManager.getInstance(context).getObject(KEY_ASK_RECORD_LIST);
		if (mAskRecordInfoList == null) {
			mAskRecordInfoList = new ArrayList<>();
		}
		mDoctorInfoList = (List<DoctorInfo>) PersistenceManager.getInstance(context).getObject(KEY_DOCTOR_INFO_LIST);
		if (mDoctorInfoList == null) {
			mDoctorInfoList = new ArrayList<>();
		}
		mButlerDoctorInfoList = (List<DoctorInfo>) PersistenceManager.getInstance(context).getObject(KEY_BUTLER_INFO_LIST);
		if (mButlerDoctorInfoList == null) {
			mButlerDoctorInfoList = new ArrayList<>();
		}
		mMyDoctorInfoList = (List<DoctorInfo>) PersistenceManager.getInstance(context).getObject(KEY_MY_DOCTOR_INFO_LIST);
		if (mMyDoctorInfoList == null) {
			mMyDoctorInfoList = new ArrayList<>();
		}
		mMyDoctorList = (List<com.belvetia.bloodpressure.rpc.DoctorInfo>) PersistenceManager.getInstance(context).getObject(KEY_MY_DOCTOR_LIST);
		if (mMyDoctorList == null) {
			mMyDoctorList = new ArrayList<>();
		}
		mMyChatListInfo = (List<ChatListInfo>) PersistenceManager.getInstance(context).getObject(KEY_MY_CHAT_LIST_INFO);
		if (mMyChatListInfo == null) {
			mMyChatListInfo = new ArrayList<>();
		}
		mHealthPlanList = (List<HealthPlan>) PersistenceManager.getInstance(context).getObject(KEY_HEALTH_PLAN_LIST);
		if (mHealthPlanList == null) {
			mHealthPlanList = new ArrayList<>();
		}
		mDailyTaskList = (List<DailyTaskInfo>) PersistenceManager.getInstance(context).getObject(KEY_DAILY_TASK_LIST);
		if (mDailyTaskList == null) {
			mDailyTaskList = new ArrayList<>();
		}
		//自问自答问题
		mNewQuestion = (List<Question>) PersistenceManager.getInstance(context).getObject(KEY_NEWQUESTION);
		if (mNewQuestion == null) {
			mNewQuestion = new ArrayList<>();
		}
		mHotQuestion = (List<Question>) PersistenceManager.getInstance(context).getObject(KEY_HOTQUESTION);
		if (mHotQuestion == null) {
			mHotQuestion = new ArrayList<>();
		}
		mTopQuestion = (List<Question>) PersistenceManager.getInstance(context).getObject(KEY_TOPQUESTION);
		if (mTopQuestion == null) {
			mTopQuestion = new ArrayList<>();
		}
		//热门圈子
		mHotGroupList = (List<GroupInfo>) PersistenceManager.getInstance(context).getObject(KEY_HOT_GROUP_LIST);
		if (mHotGroupList == null) {
			mHotGroupList = new ArrayList<>();
		}
		//我的圈子
		mMyGroupList = (List<GroupInfo>) PersistenceManager.getInstance(context).getObject(KEY_MY_GROUP_LIST);
		if (mMyGroupList == null) {
			mMyGroupList = new ArrayList<>();
		}
		mQuestionList = (List<Question>) PersistenceManager.getInstance(context).getObject(KEY_MYQUESTION);
		if (mQuestionList == null) {
			mQuestionList = new ArrayList<>();
		}
		mAnswerList = (List<MyAnswer>) PersistenceManager.getInstance(context).getObject(KEY_MYANSWER);
		if (mAnswerList == null) {
			mAnswerList = new ArrayList<>();
		}
		mCollectList = (List<CollectInfo>) PersistenceManager.getInstance(context).getObject(KEY_MY_COLLECT);
		if (mCollectList == null) {
			mCollectList = new ArrayList<>();
		}
		// 精选商品对象数组
		mJxGoodsInfosList = (List<GoodsInfo>) PersistenceManager.getInstance(context).getObject(KEY_JX_GOODS_INFO_LIST);
		if (mJxGoodsInfosList == null) {
			mJxGoodsInfosList = new ArrayList<>();
		}
		// 热门商品对象数组
		mHotGoodsInfosList = (List<GoodsInfo>) PersistenceManager.getInstance(context).getObject(KEY_HOT_GOODS_INFO_LIST);
		if (mHotGoodsInfosList == null) {
			mHotGoodsInfosList = new ArrayList<>();
		}
		mPostInfoList = (List<PostInfo>) PersistenceManager.getInstance(context).getObject(KEY_POST_INFO_LIST);
		if (mPostInfoList == null) {
			mPostInfoList = new ArrayList<>();
		}
		//意见反馈
		mFeedBackList = (List<Feedback>) PersistenceManager.getInstance(context).getObject(KEY_FEEDBACK_LIST);
		if (mFeedBackList == null) {
			mFeedBackList = new ArrayList<>();
		}
		//药盒
		mMyDrugList = (List<MedicineRecord>) PersistenceManager.getInstance(context).getObject(KEY_MYDRUG);
		if (mMyDrugList == null) {
			mMyDrugList = new ArrayList<>();
		}
		mMedicList = (List<Medic>) PersistenceManager.getInstance(context).getObject(KEY_MEDIC);
		if (mMedicList == null) {
			mMedicList = new ArrayList<>();
		}
		mExchangeList = (List<Exchange>) PersistenceManager.getInstance(context).getObject(KEY_EXCHANGE_RECORD_LIST);
		if (mExchangeList == null) {
			mExchangeList = new ArrayList<>();
		}
		mBulterMessageList = (List<BulterMessage>) PersistenceManager.getInstance(context).getObject(KEY_BULTER_MESSAGE_LIST);
		if (mBulterMessageList == null) {
			mBulterMessageList = new ArrayList<>();
		}
		mCommunityMessageList = (List<BulterMessage>) PersistenceManager.getInstance(context).getObject(KEY_COMMUNITY_MESSAGE_LIST);
		if (mCommunityMessageList == null) {
			mCommunityMessageList = new ArrayList<>();
		}
		mUserAccountInfoList = (List<UserAccountInfo>) PersistenceManager.getInstance(context).getObject(KEY_USER_ACCOUNT_INFO_LIST);
		if (mUserAccountInfoList == null) {
			mUserAccountInfoList = new ArrayList<>();
		}
		// The only non-list entry, a Map cast the same unchecked way. When nothing is stored, the
		// map comes from JiFenManager.getJifenTasks() and is not written back here; it reaches
		// storage only when setJiFenCache runs.
		mJiFenCache = (Map<Integer, JiFenTask>) PersistenceManager.getInstance(context).getObject(KEY_JIFEN_CACHE);
		if (mJiFenCache == null) {
			mJiFenCache = JiFenManager.getJifenTasks();
		}
		mJiFenDataList = (List<JiFenData>) PersistenceManager.getInstance(context).getObject(KEY_JIFEN_DATA_LIST);
		if (mJiFenDataList == null) {
			mJiFenDataList = new ArrayList<>();
		}
		mDrugNameList = (List<MedicineName>) PersistenceManager.getInstance(context).getObject(KEY_DRUG_NAME);
		if (mDrugNameList == null) {
			mDrugNameList = new ArrayList<>();
		}
		mGoodsInfosList = (List<GoodsInfo>) PersistenceManager.getInstance(context).getObject(KEY_GOODS_INFO_LIST);
		if (mGoodsInfosList == null) {
			mGoodsInfosList = new ArrayList<>();
		}
		mJiFenMallGoodsList = (List<com.belvetia.bloodpressure.rpc.GoodsInfo>) PersistenceManager.getInstance(context).getObject(KEY_JIFEN_MALL_GOODS_LIST);
		if (mJiFenMallGoodsList == null) {
			mJiFenMallGoodsList = new ArrayList<>();
		}
		mZuyuList = (List<com.belvetia.bloodpressure.rpc.CommonText>) PersistenceManager.getInstance(context).getObject(KEY_ZUYU_LIST);
		if (mZuyuList == null) {
			mZuyuList = new ArrayList<>();
		}
		mBpKnowledgeList = (List<com.belvetia.bloodpressure.rpc.CommonText>) PersistenceManager.getInstance(context).getObject(KEY_BP_KNOWLEDGE_LIST);
		if (mBpKnowledgeList == null) {
			mBpKnowledgeList = new ArrayList<>();
		}
		mExpertAdviceList = (List<com.belvetia.bloodpressure.rpc.CommonText>) PersistenceManager.getInstance(context).getObject(KEY_EXPERT_ADVICE_LIST);
		if (mExpertAdviceList == null) {
			mExpertAdviceList = new ArrayList<>();
		}
		mHealthRecipesList = (List<com.belvetia.bloodpressure.rpc.CommonText>) PersistenceManager.getInstance(context).getObject(KEY_HEALTH_RECIPES_LIST);
		if (mHealthRecipesList == null) {
			mHealthRecipesList = new ArrayList<>();
		}
		mAboutVideoList = (List<com.belvetia.bloodpressure.rpc.CommonText>) PersistenceManager.getInstance(context).getObject(KEY_ABOUT_VIDEO_LIST);
		if (mAboutVideoList == null) {
			mAboutVideoList = new ArrayList<>();
		}
		// Last lookup. Adding a new cached list takes a key, a field, a block here and a
		// getter/setter pair; without the block here the field stays null.
		mMessageList = (List<Message>) PersistenceManager.getInstance(context).getObject(KEY_MESSAGE_LIST);
		if (mMessageList == null) {
			mMessageList = new ArrayList<>();
		}
	}

	/**
	 * Returns the live list; edits to it are held only in memory until setCommunityMessageList
	 * saves them.
	 */
	public List<BulterMessage> getCommunityMessageList() {
		return mCommunityMessageList;
	}

	/**
	 * Despite its name this takes no list: it writes the current mCommunityMessageList under its
	 * key with the given Context. The other set methods that take only a Context work the same way
	 * on their own field and key.
	 */
	public void setCommunityMessageList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_COMMUNITY_MESSAGE_LIST, mCommunityMessageList);
	}

	public List<BulterMessage> getBulterMessageList() {
		return mBulterMessageList;
	}

	public void setBulterMessageList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_BULTER_MESSAGE_LIST, mBulterMessageList);
	}

	/**
	 * Two banner lists of the same AdInfo type are kept apart by key: mall banners here, general
	 * banners under KEY_ADINFO_LIST.
	 */
	public List<AdInfo> getMallAdBannerList() {
		return mMallAdBannerList;
	}

	public void setMallAdBannerList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_MALL_ADINFO_LIST, mMallAdBannerList);
	}

	public List<AdInfo> getAdBannerList() {
		return mAdBannerList;
	}

	public void setAdBannerList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_ADINFO_LIST, mAdBannerList);
	}

	public List<MedicineRemind> getDrugRemindList() {
		return mDrugRemindList;
	}

	/**
	 * mMesRemindList below has the same element type but its own key, so saving one never saves
	 * the other.
	 */
	public void setDrugRemindList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_DRUG_REMIND, mDrugRemindList);
	}

	public List<MedicineRemind> getMesRemindList() {
		return mMesRemindList;
	}

	public void setMesRemindList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_MES_REMIND, mMesRemindList);
	}

	public List<CommonText> getVideoList() {
		return mVideoList;
	}

	public void setVideoList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_VIDEO_LIST, mVideoList);
	}

	public List<String> getDailySelfManageHistoryList() {
		return mDailySelfManageHistoryList;
	}

	/**
	 * Saves the string history under the private KEY_DAILY_SELF_MANAGE_HISTORY_LIST; the public
	 * KEY_DAILY_SELF_MANAGE_TODAY is not used by any method here.
	 */
	public void setDailySelfManageHistoryList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_DAILY_SELF_MANAGE_HISTORY_LIST, mDailySelfManageHistoryList);
	}

	public List<TaskForJiFen> getTaskForJiFenList() {
		return mTaskForJiFenList;
	}

	/**
	 * Singular name, but it saves the whole mTaskForJiFenList under KEY_JIFEN_TASK.
	 */
	public void setTaskForJiFen(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_JIFEN_TASK, mTaskForJiFenList);
	}

	public List<Exchange> getExchangeRecordList() {
		return mExchangeList;
	}

	public void setExchangeRecordList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_EXCHANGE_RECORD_LIST, mExchangeList);
	}

	public List<Fanxian> getFanxianList() {
		return mFanxianList;
	}

	public void setFanxianList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_FANXIAN_LIST, mFanxianList);
	}

	public List<Medic> getMedicList() {
		return mMedicList;
	}

	public void setMedicList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_MEDIC, mMedicList);
	}

	/**
	 * No matching setter and no storage key; see mDrugCollectionList.
	 */
	public List<Medicine4> getDrugCollectionList() {
		return mDrugCollectionList;
	}

	/**
	 * Returns the list loaded from KEY_MYDRUG; the KEY_MEDIC list is separate, through
	 * getMedicList.
	 */
	public List<MedicineRecord> getmMyDrugList() {
		return mMyDrugList;
	}

	public void setmMyDrugList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_MYDRUG, mMyDrugList);
	}

	public List<FamilyInfo> getFamilyList() {
		return mFamilyList;
	}

	public void setFamilyList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_FAMILY_INFO, mFamilyList);
	}

	public List<Feedback> getFeedBackList() {
		return mFeedBackList;
	}

	public void setFeedBackList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_FEEDBACK_LIST, mFeedBackList);
	}

	public List<PostInfo> getPostInfoList() {
		return mPostInfoList;
	}

	public void setPostInfoList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_POST_INFO_LIST, mPostInfoList);
	}

	public List<UserInfo> getUserInfoList() {
		return mUserInfoList;
	}

	/**
	 * Only the list is written here, under KEY_USER_INFO; nothing is stored under KEY_EASEMOB_ID
	 * or KEY_EASEMOB_PWD by this method.
	 */
	public void setUserInfoList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_USER_INFO, mUserInfoList);
	}

	public List<HealthReport> getHealthReportList() {
		return mHealthReportList;
	}

	public void setHealthReportList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_HEALTH_REPORT_LIST, mHealthReportList);
	}

	public List<HealthKnowledge> getHealthKnowledgeList() {
		return mHealthKnowledgeList;
	}

	public void setHealthKnowledgeList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_HEALTH_KNOWLEDGE_LIST, mHealthKnowledgeList);
	}

	public List<AskRecordInfo> getAskRecordInfoList() {
		return mAskRecordInfoList;
	}

	public void setAskRecordInfoList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_ASK_RECORD_LIST, mAskRecordInfoList);
	}

	/**
	 * Bean DoctorInfo list; getMyDoctorList below returns the rpc DoctorInfo list under a
	 * different key.
	 */
	public List<DoctorInfo> getMyDoctorInfoList() {
		return mMyDoctorInfoList;
	}

	public void setMyDoctorInfoList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_MY_DOCTOR_INFO_LIST, mMyDoctorInfoList);
	}

	public List<com.belvetia.bloodpressure.rpc.DoctorInfo> getMyDoctorList() {
		return mMyDoctorList;
	}

	public void setMyDoctorList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_MY_DOCTOR_LIST, mMyDoctorList);
	}

	public List<ChatListInfo> getMyChatListInfo() {
		return mMyChatListInfo;
	}

	public void setMyChatListInfo(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_MY_CHAT_LIST_INFO, mMyChatListInfo);
	}

	/**
	 * 一个咨询的聊天记录在第一次取时读入，以后交出同一个列表。
	 */
	@SuppressWarnings("unchecked")
	public List<ChatInfo> getChatInfoList(Context context, String askId) {
		// The in-memory map is consulted before storage, so a stored list is never reread while
		// its id is in the map, even if storage changes underneath.
		List<ChatInfo> list = mChatInfoLists.get(askId);
		if (list == null) {
			// The storage key is the prefix plus the raw id, e.g. askId "42" gives
			// "key_chat_info_list_42"; a null askId would give the prefix plus "null" through
			// string concatenation.
			list = (List<ChatInfo>) PersistenceManager.getInstance(context).getObject(KEY_CHAT_INFO_LIST + askId);
			if (list == null) {
				// With nothing stored, an empty list is made and still put in the map, so later
				// calls for this id return it without going to storage again.
				list = new ArrayList<>();
			}
			mChatInfoLists.put(askId, list);
		}
		return list;
	}

	/**
	 * Writes whatever list the map holds for askId, which is the one handed out by
	 * getChatInfoList; call that method for the id first so the map has an entry to write.
	 */
	public void setChatInfoList(Context context, String askId) {
		PersistenceManager.getInstance(context).putObject(KEY_CHAT_INFO_LIST + askId, mChatInfoLists.get(askId));
	}

	public List<HealthPlan> getHealthPlanList() {
		return mHealthPlanList;
	}

	public void setHealthPlanList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_HEALTH_PLAN_LIST, mHealthPlanList);
	}

	public List<DailyTaskInfo> getDailyTaskList() {
		return mDailyTaskList;
	}

	public void setDailyTaskList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_DAILY_TASK_LIST, mDailyTaskList);
	}

	public List<DoctorInfo> getDoctorInfoList() {
		return mDoctorInfoList;
	}

	public void setDoctorInfoList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_DOCTOR_INFO_LIST, mDoctorInfoList);
	}

	public List<DoctorInfo> getButlerDoctorInfoList() {
		return mButlerDoctorInfoList;
	}

	public void setButlerDoctorInfoList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_BUTLER_INFO_LIST, mButlerDoctorInfoList);
	}

	public List<Question> getTopQuestion() {
		return mTopQuestion;
	}

	public void setTopQuestion(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_TOPQUESTION, mTopQuestion);
	}

	public List<Question> getHotQuestion() {
		return mHotQuestion;
	}

	public void setHotQuestion(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_HOTQUESTION, mHotQuestion);
	}

	public List<GroupInfo> getHotGroupList() {
		return mHotGroupList;
	}

	public void setHotGroupList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_HOT_GROUP_LIST, mHotGroupList);
	}

	public List<GroupInfo> getMyGroupList() {
		return mMyGroupList;
	}

	public void setMyGroupList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_MY_GROUP_LIST, mMyGroupList);
	}

	/**
	 * Name differs from the field: this returns mQuestionList, saved under KEY_MYQUESTION.
	 */
	public List<Question> getMyQuestion() {
		return mQuestionList;
	}

	public void setMyQuestion(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_MYQUESTION, mQuestionList);
	}

	public List<MyAnswer> getMyAnswer() {
		return mAnswerList;
	}

	public void setMyAnswer(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_MYANSWER, mAnswerList);
	}

	public List<Question> getNewQuestion() {
		return mNewQuestion;
	}

	public void setNewQuestion(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_NEWQUESTION, mNewQuestion);
	}

	public List<CollectInfo> getMyCollect() {
		return mCollectList;
	}

	public void setMyCollect(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_MY_COLLECT, mCollectList);
	}

	public List<GoodsInfo> getHotGoodsInfosList() {
		return mHotGoodsInfosList;
	}

	/**
	 * Unlike most setters here, this one takes a list: it replaces the field and saves at once. A
	 * list a caller got earlier from getHotGoodsInfosList is no longer the cached one afterwards,
	 * and a null argument becomes the stored field and the next getter result.
	 */
	public void setHotGoodsInfosList(List<GoodsInfo> list) {
		this.mHotGoodsInfosList = list;
		// Saving goes through mContext, the Context from the latest getInstance call, not one
		// passed here.
		saveHotGoodsInfosList();
	}

	/**
	 * Public so callers that changed the list in place can save it without replacing it; it uses
	 * the static mContext rather than a parameter.
	 */
	public void saveHotGoodsInfosList() {
		PersistenceManager.getInstance(mContext).putObject(KEY_HOT_GOODS_INFO_LIST, mHotGoodsInfosList);
	}

	public List<GoodsInfo> getJxGoodsInfosList() {
		return mJxGoodsInfosList;
	}

	/**
	 * Same replace-then-save sequence as setHotGoodsInfosList, for KEY_JX_GOODS_INFO_LIST.
	 */
	public void setJxGoodsInfosList(List<GoodsInfo> list) {
		this.mJxGoodsInfosList = list;
		saveJxGoodsInfosList();
	}

	public void saveJxGoodsInfosList() {
		PersistenceManager.getInstance(mContext).putObject(KEY_JX_GOODS_INFO_LIST, mJxGoodsInfosList);
	}

	public List<UserAccountInfo> getUserAccountInfoList() {
		return mUserAccountInfoList;
	}

	public void setUserAccountInfoList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_USER_ACCOUNT_INFO_LIST, mUserAccountInfoList);
	}

	/**
	 * Returns the live points-task map; when storage held nothing at load time it is the
	 * JiFenManager default until setJiFenCache saves it.
	 */
	public Map<Integer, JiFenTask> getJiFenCache() {
		return mJiFenCache;
	}

	public void setJiFenCache(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_JIFEN_CACHE, mJiFenCache);
	}

	public List<JiFenData> getJiFenDataList() {
		return mJiFenDataList;
	}

	/**
	 * Saves mJiFenDataList under KEY_JIFEN_DATA_LIST, though its name lacks the List suffix of its
	 * getter.
	 */
	public void setJiFenData(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_JIFEN_DATA_LIST, mJiFenDataList);
	}

	public List<MedicineName> getDrugNameList() {
		return mDrugNameList;
	}

	public void setDrugNameList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_DRUG_NAME, mDrugNameList);
	}

	public List<GoodsInfo> getGoodsInfosList() {
		return mGoodsInfosList;
	}

	public void setGoodsInfosList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_GOODS_INFO_LIST, mGoodsInfosList);
	}

	public List<com.belvetia.bloodpressure.rpc.GoodsInfo> getJiFenMallGoodsList() {
		return mJiFenMallGoodsList;
	}

	public void setJiFenMallGoodsList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_JIFEN_MALL_GOODS_LIST, mJiFenMallGoodsList);
	}

	public List<com.belvetia.bloodpressure.rpc.CommonText> getZuyuList() {
		return mZuyuList;
	}

	public void setZuyuList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_ZUYU_LIST, mZuyuList);
	}

	public List<com.belvetia.bloodpressure.rpc.CommonText> getBpKnowledgeList() {
		return mBpKnowledgeList;
	}

	public void setBpKnowledgeList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_BP_KNOWLEDGE_LIST, mBpKnowledgeList);
	}

	public List<com.belvetia.bloodpressure.rpc.CommonText> getExpertAdviceList() {
		return mExpertAdviceList;
	}

	public void setExpertAdviceList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_EXPERT_ADVICE_LIST, mExpertAdviceList);
	}

	public List<com.belvetia.bloodpressure.rpc.CommonText> getHealthRecipesList() {
		return mHealthRecipesList;
	}

	public void setHealthRecipesList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_HEALTH_RECIPES_LIST, mHealthRecipesList);
	}

	public List<com.belvetia.bloodpressure.rpc.CommonText> getAboutVideoList() {
		return mAboutVideoList;
	}

	public void setAboutVideoList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_ABOUT_VIDEO_LIST, mAboutVideoList);
	}

	public List<Message> getMessageList() {
		return mMessageList;
	}

	public void setMessageList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_MESSAGE_LIST, mMessageList);
	}

	/**
	 * Strings and booleans bypass the in-memory cache: each call goes straight to
	 * PreferenceManager, so there is nothing to save afterwards and destroyInstance does not touch
	 * them.
	 */
	public void setString(Context context,String key, String content){
		PreferenceManager.getInstance(context).putString(key, content);
	}

	public String getString(Context context,String key){
		String string = PreferenceManager.getInstance(context).getString(key, "");
		return string;
	}

	public void setBoolean(Context context,String key , boolean flag){
		PreferenceManager.getInstance(context).putBoolean(key, flag);
	}

	/**
	 * Reads with false as the fallback argument given to PreferenceManager, so a flag key here
	 * should be worded so that false is the correct state before anything is stored.
	 */
	public boolean getBoolean(Context context,String key){
		boolean b = PreferenceManager.getInstance(context).getBoolean(key, false);
		return b;
	}


	/**
	 * Only clears the static reference. The old instance and lists callers still hold keep
	 * working, but the next getInstance builds a new instance and reloads every list from storage,
	 * so unsaved in-memory edits, chat lists fetched earlier and mDrugCollectionList are not
	 * carried over. mContext is left as it was.
	 */
	public void destroyInstance(){
		instance = null;
	}

}
