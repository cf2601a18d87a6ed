/*
 * Searches health knowledge by keyword through searchHealthKnowledge. It passes a type and a page
 * number that the caller may set beforehand, and keeps the returned CommonText list for
 * getHealthKnowledgeList.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.CommonText;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;
import com.belvetia.bloodpressure.rpc.tType;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class SearchHealthKnowledgeTask extends SessionTask{
    private String keyword;
    private List<CommonText> list;
    /**
     * Defaults to 0 when setPage is not called.
     */
    private int page;
    /**
     * Stays null unless setType is called before the task runs; a null type is passed to the
     * server as it is.
     */
    private tType type;

    public SearchHealthKnowledgeTask(Context context, String keyword) {
        super(context);
        this.keyword = keyword;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setType(tType type) {
        this.type = type;
    }

    @Override
    protected void process(TServiceClient client, String sessionId) throws TException, AException, SessionExpiredException, UserNotLoginException, DuplicateUsernameException, WrongUsernameOrPasswordException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // The server's list is stored unchanged, so a null reply makes getHealthKnowledgeList
        // return null. The question search, by contrast, substitutes an empty list.
        list = bClient.searchHealthKnowledge(sessionId, keyword, type, page);
    }

    public List<CommonText> getHealthKnowledgeList() {
        return list;
    }
}
