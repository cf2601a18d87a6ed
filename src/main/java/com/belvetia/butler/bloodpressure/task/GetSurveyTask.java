/*
 * Handles three survey calls in one task, chosen by the method name given at construction:
 * "getSurveyList", "getSurveyDetail" and "restartSurvey". process sends that method with argsMap
 * and, on code "0000", writes only the fields that belong to that method, leaving the other
 * getters at null. Any other method name makes no call at all. Callers read the getters that match
 * the method they constructed the task with.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.SurveyInfoBean;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.DuplicateUsernameException;
import com.belvetia.butler.bloodpressure.thrift.InvalidIdentifyingCodeException;
import com.belvetia.butler.bloodpressure.thrift.MhealthService;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.thrift.WrongUsernameOrPasswordException;
import com.belvetia.butler.bloodpressure.util.LogUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetSurveyTask extends SessionTask {
	private final String TAG = this.getClass().getSimpleName();

	private String method;
	private Map<String, String> argsMap;

	private String url;
	private String first_time;// 第一次测试时间
	/**
	 * Created in the constructor and only appended to, so getSurveysList never returns null; it is
	 * empty unless a "getSurveyList" reply carried rows.
	 */
	private List<SurveyInfoBean> surveysList;
	
	private String surveyDetailUrl;
	private String restartSurveyUrl;
	private String count;//分数
	private String num;//名次
	
	private String firstSurveyUrl;
	
	public GetSurveyTask(Context context, String method,
			Map<String, String> argsMap) {
		super(context);
		this.method = method;
		this.argsMap = argsMap;
		surveysList = new LinkedList<SurveyInfoBean>();
	}

	public String getUrl() {
		return url;
	}

	public String getFirst_time() {
		return first_time;
	}
	
	public String getCount() {
		return count;
	}

	public String getNum() {
		return num;
	}

	public String getRestartSurveyUrl(){
		return restartSurveyUrl;
	}
	
	public String getSurveyDetailUrl(){
		return surveyDetailUrl;
	}
	
	public String getFirstSurveyUrl(){
		return firstSurveyUrl;
	}
	
	public List<SurveyInfoBean> getSurveysList() {
		return surveysList;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
		MhealthService.Client bclient = (MhealthService.Client) client;
		
		if(method.equals("getSurveyList")){
			CommonStruct surveyListCS = bclient.bloodPressCommonAPI(session,
					method, argsMap);
			if (surveyListCS.getCode().equals("0000")) {// 测试哪些内容
				List<Map<String, String>> commonList = surveyListCS
						.getCommonList();
				// An empty list and a non-empty one are handled as different answers. Rows become
				// SurveyInfoBean entries; an empty list means url and first_time are read from the
				// common map instead. So after one "getSurveyList" call, either surveysList has
				// items or url and first_time are set, not both.
				if (commonList.size() != 0) {
					Iterator<Map<String, String>> iterator = commonList
							.iterator();
					while (iterator.hasNext()) {
						Map<String, String> next = iterator.next();
						// Each row yields one bean with id, state, begin_time, end_time and
						// belong_to copied as strings.
						SurveyInfoBean eachSurvey = new SurveyInfoBean();
						eachSurvey.id = next.get("id");
						eachSurvey.state = next.get("state");
						eachSurvey.begin_time = next.get("begin_time");
						// Logs each row's begin_time at warning level.
						LogUtils.w(TAG,
								"begin_time:" + next.get("begin_time"));
						eachSurvey.end_time = next.get("end_time");
						eachSurvey.belong_to = next.get("belong_to");
						surveysList.add(eachSurvey);
					}
				} else {
					Map<String, String> commonMap = surveyListCS.getCommonMap();
					url = commonMap.get("url");
					first_time = commonMap.get("first_time");
				}
			}
		}else if(method.equals("getSurveyDetail")){
			CommonStruct surveyDetail = bclient.bloodPressCommonAPI(session,
					method, argsMap);
			
			if(surveyDetail.getCode().equals("0000")){
				Map<String, String> commonMap = surveyDetail.getCommonMap();
				// Only the url is read from the detail reply.
				surveyDetailUrl = commonMap.get("url");
			}
		}else if(method.equals("restartSurvey")){
			CommonStruct restartSurvey = bclient.bloodPressCommonAPI(session,
					method, argsMap);
			
			if(restartSurvey.getCode().equals("0000")){
				Map<String, String> commonMap = restartSurvey.getCommonMap();
				// The url, count and num all come from the same common map and are logged together
				// below.
				restartSurveyUrl = commonMap.get("url");
				count = commonMap.get("count");
				num = commonMap.get("num");
				LogUtils.i(TAG, "restartSurveyUrl:"+restartSurveyUrl+"\n"+
						"count:"+count+"\n" +
								"num:"+num);
			} else if(restartSurvey.getCode().equals("9999")){
				LogUtils.i(TAG, "重新随访失败！");
			}
		}
	}
}
