/*
 * Drives the app's community screens end to end under Robolectric against a BackendServer that is
 * started once for the whole class, so records from earlier tests stay on it. Each test makes
 * fresh users through the real register screen, then acts only through screens: it clicks views,
 * reads the toast that follows, and checks lists and the server's store. Activities are chained
 * with next(), which builds the screen another one started from the intent it sent. Loading is
 * asynchronous, so helpers poll with waitFor until a view, row or toast appears. The @Before step
 * clears static singletons and the picked pictures, so each test starts like a new install.
 */
package com.belvetia.butler.bloodpressure.community;

import static com.belvetia.butler.bloodpressure.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.Accounts;
import com.belvetia.butler.bloodpressure.AppStart;
import com.belvetia.butler.bloodpressure.activity.CommunityDetailsActivity;
import com.belvetia.butler.bloodpressure.activity.CommunityReportActivity;
import com.belvetia.butler.bloodpressure.activity.CommunitySearchActivity;
import com.belvetia.butler.bloodpressure.activity.CreateBpGroupActivity;
import com.belvetia.butler.bloodpressure.activity.CreatePreBpGroupActivity;
import com.belvetia.butler.bloodpressure.activity.GroupChatActivity;
import com.belvetia.butler.bloodpressure.activity.GroupChatMessageActivity;
import com.belvetia.butler.bloodpressure.activity.GroupDetailsActivity;
import com.belvetia.butler.bloodpressure.activity.GroupMainActivity;
import com.belvetia.butler.bloodpressure.activity.GroupOperateActivity;
import com.belvetia.butler.bloodpressure.activity.HealthKnowledgeDetailsActivity;
import com.belvetia.butler.bloodpressure.activity.LoginActivity;
import com.belvetia.butler.bloodpressure.activity.MainActivity;
import com.belvetia.butler.bloodpressure.activity.MyTopicActivity;
import com.belvetia.butler.bloodpressure.activity.PersonalHomePageActivity;
import com.belvetia.butler.bloodpressure.activity.RegisterActivity;
import com.belvetia.butler.bloodpressure.activity.ShareToCommunityActivity;
import com.belvetia.butler.bloodpressure.adapter.CommunityHotLvAdapter;
import com.belvetia.butler.bloodpressure.bean.Answer;
import com.belvetia.butler.bloodpressure.bean.GroupInfo;
import com.belvetia.butler.bloodpressure.bean.Message;
import com.belvetia.butler.bloodpressure.bean.MyAnswer;
import com.belvetia.butler.bloodpressure.bean.Question;
import com.belvetia.butler.bloodpressure.dialog.SimpleDialog;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.PersistenceManager;
import com.belvetia.butler.bloodpressure.manager.PreferenceManager;
import com.belvetia.butler.bloodpressure.manager.ProfileManager;
import com.belvetia.butler.bloodpressure.piccamera.Bimp;
import com.belvetia.butler.bloodpressure.piccamera.SelectPicActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/**
 * The Community tab: two users made on the register screen post, reply to each other's
 * topics (one with a photo), visit each other's pages, make, join and leave chat groups, chat, and
 * share into the community; then the checks of those screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CommunityTest {

	/**
	 * One password serves every user, which is what lets login(phone) sign in as any user that
	 * register() made.
	 */
	private static final String PASSWORD = "secret1";
	/**
	 * Shared by all tests and helpers: register() reads verification codes from it, and tests
	 * query its store directly to check what the screens sent.
	 */
	private static BackendServer server;
	/**
	 * Static and only ever increased, so phone numbers never repeat within a run even though the
	 * server keeps every user from earlier tests.
	 */
	private static int phones;

	/**
	 * A single server for the class is enough, because every test makes its own users instead of
	 * relying on an empty store.
	 */
	@BeforeClass
	public static void startServer() throws IOException {
		// setProxy is chained after start, so the server is running before anything is routed to
		// it.
		server = new BackendServer().start().setProxy();
	}

	/**
	 * Runs once after the last test, matching the single startServer call.
	 */
	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** A new install on a phone with its storage: the managers and the picked pictures (static) forget the previous test. */
	@Before
	public void newInstall() {
		// Robolectric gives each test a new application, but static singletons survive between
		// tests; clearing them makes the next getInstance build from the new context.
		for (Class<?> c : new Class<?>[] {GlobalValueManager.class, PreferenceManager.class, PersistenceManager.class,
				ProfileManager.class, DataBaseManager.class}) {
			// The reflective write expects each listed class to have a static field named
			// instance; a class without one makes the test setup fail.
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
		// Bimp's static lists hold the pictures chosen across screens; without clearing them, a
		// photo picked in one test would show up in the next test's report grid.
		Bimp.drr.clear();
		Bimp.bmp.clear();
		// Reset together with the two lists so Bimp's counter agrees with the empty lists.
		Bimp.max = 0;
		// the phone's storage, where the camera and the picture screens keep their files
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The newest topics first, the pinned topic above them, the most answered first under 最热. */
	@Test
	public void browsesNewHotAndPinnedTopics() {
		// The second user posts after the first, so his topic is the newer one; his answer to the
		// first topic gives that topic one answer and leaves his own at zero.
		register();
		post("降压药吃了头晕怎么办");
		register();
		post("每天快走半小时，血压稳多了");
		answer(topic("降压药吃了头晕怎么办"), "可以问问医生换药");

		Activity main = communityTab();
		ListView fresh = shown(main, R.id.community_new_lv);
		// The tab loads its list asynchronously; two rows are needed before the order can be
		// checked.
		waitFor(() -> rows(fresh).size() >= 2);
		// Both are the newest topics on the shared server, so the one posted last must be in row 0
		// and the earlier one in row 1.
		assertEquals("每天快走半小时，血压稳多了 降压药吃了头晕怎么办", rows(fresh).get(0).getQuestion() + " " + rows(fresh).get(1).getQuestion());
		// The pinned topic is looked up inside the ListView, because its views sit in the list
		// rather than elsewhere on the screen.
		LinearLayout pinned = fresh.findViewById(R.id.ll_top);
		waitFor(() -> pinned.getChildCount() > 0);
		assertTrue(((TextView) pinned.findViewById(R.id.top_topic)).getText().toString().startsWith("欢迎来到血压管家社区"));

		// Switching to the hot tab makes its fragment create the hot list, which shown() then
		// waits for.
		main.findViewById(R.id.hot_topic_rb).performClick();
		ListView hot = shown(main, R.id.community_hot_lv);
		waitFor(() -> rows(hot).size() >= 2);
		List<String> hottest = new ArrayList<String>();
		for (Question q : rows(hot)) {
			// Each entry is written as "count question", so if the assertion fails, the message
			// prints every row with its count.
			hottest.add(q.getCount() + " " + q.getQuestion());
		}
		// The topic with one answer must be listed above the one with none.
		assertTrue(hottest.toString(), hottest.indexOf("1 降压药吃了头晕怎么办") < hottest.indexOf("0 每天快走半小时，血压稳多了"));
	}

	/** A pinned (flag 1) and a chosen (flag 2) topic under 最热 lead with their icons, which the list names by number. */
	@Test
	public void flaggedHotTopicsLeadWithTheirIcons() {
		// Indexed by flag - 1: flag 1 must produce icon_zhang and flag 2 icon_jing.
		int[] icons = {R.drawable.icon_zhang, R.drawable.icon_jing};
		for (int flag = 1; flag <= 2; flag++) {
			// The rpc Question type is built by hand and fed to the adapter directly, so no server
			// or screen is involved.
			com.belvetia.bloodpressure.rpc.Question topic = new com.belvetia.bloodpressure.rpc.Question();
			// The text has a '<' and an img tag so that any markup parsing would change what is
			// shown; the image list is set to an empty list.
			topic.setQuestion("血压<140算好吗<img src=\"x\"/>").setFlag(flag).setImg(new ArrayList<>());
			// getView with no convertView and no parent makes the adapter inflate a new row for
			// position 0.
			View row = new CommunityHotLvAdapter(RuntimeEnvironment.getApplication(), List.of(topic)).getView(0, null, null);
			Spanned text = (Spanned) ((TextView) row.findViewById(R.id.community_lv_item_content)).getText();
			// The icon is expected to be the first ImageSpan in the text.
			ImageSpan icon = text.getSpans(0, text.length(), ImageSpan.class)[0];
			// The Robolectric shadow records which resource id the drawable was created from,
			// which is how the icon is identified.
			assertEquals(icons[flag - 1], shadowOf(icon.getDrawable()).getCreatedFromResId());
			// the user's own text is shown as written, not read as markup
			assertEquals("\uFFFC" + topic.getQuestion(), text.toString());
		}
	}

	/** B answers A's topic from the list (not his to delete), A replies to B's answer; both see it. */
	@Test
	public void usersReplyToEachOther() {
		// A's phone number is kept so the test can log back in as A later.
		String a = register();
		post("晚上血压总是偏高");
		register();
		Activity main = communityTab();
		ListView fresh = shown(main, R.id.community_new_lv);
		// row() waits until the topic is in the list and returns its adapter position;
		// performItemClick goes to the list's item-click listener with no row view.
		fresh.performItemClick(null, row(fresh, q -> q instanceof Question && ((Question) q).getQuestion().equals("晚上血压总是偏高")), 0);
		CommunityDetailsActivity details = details(next(main, CommunityDetailsActivity.class));
		// B did not write this topic, so its delete control must not be shown.
		assertTrue(!details.findViewById(R.id.community_delete_tv).isShown());
		type(details, R.id.comment_et, "睡前别喝浓茶");
		// toast() clicks send and returns the text of the toast that follows, which shows whether
		// the answer was accepted.
		assertEquals("\u56de\u590d\u6210\u529f", toast(details.findViewById(R.id.send_btn)));

		// Logs in as A in the same app, so later screens act as A.
		login(a);
		details = details(topic("晚上血压总是偏高"));
		ListView answers = details.findViewById(R.id.raise_question_lv);
		// The first answer sits at adapter position 2, after the rows above it; the content
		// assertion checks that this is B's answer.
		View row = answers.getAdapter().getView(2, null, answers);
		assertEquals("睡前别喝浓茶", ((TextView) row.findViewById(R.id.answer_lv_item_answer_content)).getText().toString());
		// Clicking the answer's area makes the next send a reply to that answer instead of a new
		// answer to the topic.
		row.findViewById(R.id.ll_answer_all).performClick();
		type(details, R.id.comment_et, "谢谢，我试试");
		assertEquals("\u56de\u590d\u6210\u529f", toast(details.findViewById(R.id.send_btn)));
		// Reloads the answers from the server, so the reply count comes from the server and not
		// from local state.
		details.onRefresh();
		waitFor(() -> ((Answer) answers.getItemAtPosition(2)).getWrite_backSize() == 1);
		assertTrue(((TextView) answers.getAdapter().getView(2, null, answers).findViewById(R.id.tv_reply_reply))
				.getText().toString().contains("谢谢，我试试"));
		// One answer and one reply to it make the topic's count read "2".
		assertEquals("2", topic("晚上血压总是偏高").getCount());
	}

	/** The answer's checks: an empty reply, replying to oneself (a fresh answer, and one the server knows); deleting one's topic. */
	@Test
	public void refusesEmptyAndSelfRepliesAndDeletesOwnTopic() {
		// The author opens his own topic; the send button is first clicked with an empty field.
		register();
		post("有没有一起锻炼的");
		CommunityDetailsActivity details = details(topic("有没有一起锻炼的"));
		assertEquals("\u56de\u590d\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", toast(details.findViewById(R.id.send_btn)));
		type(details, R.id.comment_et, "我自己先顶一下");
		// Answering one's own topic is allowed; the toast is waited for only so the answer has
		// been sent.
		toast(details.findViewById(R.id.send_btn));
		ListView answers = details.findViewById(R.id.raise_question_lv);
		// Targets the answer just added, which the screen has not yet reloaded from the server.
		answers.getAdapter().getView(2, null, answers).findViewById(R.id.ll_answer_all).performClick();
		type(details, R.id.comment_et, "再顶");
		// Replying to one's own fresh answer is refused with one toast; a reply to an answer the
		// server knows gives a different toast further down.
		assertEquals("\u81ea\u5df1\u4e0d\u80fd\u56de\u590d\u81ea\u5df1", toast(details.findViewById(R.id.send_btn)));

		details.onRefresh();
		// The fresh answer's id is "-1" until the refresh brings the server's record; waiting for
		// a different id means the server's answer is now shown.
		waitFor(() -> !"-1".equals(((Answer) answers.getItemAtPosition(2)).getAnswer_id()));
		answers.getAdapter().getView(2, null, answers).findViewById(R.id.ll_answer_all).performClick();
		type(details, R.id.comment_et, "再顶");
		assertEquals("\u56de\u590d\u5931\u8d25\u6216\u4e0d\u80fd\u56de\u590d\u81ea\u5df1", toast(details.findViewById(R.id.send_btn)));

		details.findViewById(R.id.community_delete_tv).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The count is taken before the dialog button is clicked, so the toast awaited below is
		// the new one and not an earlier toast.
		int shown = ShadowToast.shownToastCount();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("\u5220\u9664\u6210\u529f", ShadowToast.getTextOfLatestToast());
		// A successful delete closes the topic's screen.
		assertTrue(details.isFinishing());
		// The store must no longer hold a question with this text.
		assertEquals(0, server.store().records(0, "question").stream().filter(q -> q.get("question").equals("有没有一起锻炼的")).count());
	}

	/** From the tab's report button, a labelled topic with a photo picked from the gallery; another user sees the photo and answers. */
	@Test
	public void postsTopicWithPhoto() {
		register();
		Activity main = communityTab();
		// The tab's report button starts the report screen, which is then built from the intent it
		// sent.
		shown(main, R.id.community_report_btn).performClick();
		// The controller is kept, and not just the activity, because pickPhoto must move the
		// screen through its lifecycle.
		ActivityController<CommunityReportActivity> screen = Robolectric.buildActivity(CommunityReportActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		CommunityReportActivity report = screen.get();
		type(report, R.id.community_content_et, "今天的血压记录，大家看看");
		// Chooses a label before sending; the posted topic's sign must match it.
		report.findViewById(R.id.tv_experience_share).performClick();
		pickPhoto(screen);

		assertEquals("发布成功", toast(report.findViewById(R.id.community_report_send_ib)));
		// After posting, the report screen starts MainActivity with the flag extra "community".
		Intent back = shadowOf(report).getNextStartedActivity();
		assertEquals(MainActivity.class.getName() + " community", back.getComponent().getClassName() + " " + back.getStringExtra("flag"));
		// A second user checks the photo and answers, so the topic is seen by someone other than
		// its author.
		register();
		Question posted = topic("今天的血压记录，大家看看");
		assertEquals("经验分享", posted.getSign());
		CommunityDetailsActivity details = details(posted);
		// The topic's page must show exactly one image, the picked photo.
		assertEquals(1, ((LinearLayout) shown(details, R.id.content_ivs)).getChildCount());
		type(details, R.id.comment_et, "照片很清楚，血压控制得不错");
		assertEquals("\u56de\u590d\u6210\u529f", toast(details.findViewById(R.id.send_btn)));
	}

	/** A photo picked on a report left with the back key is not shown on the next report, which posts none. */
	@Test
	public void reportLeftWithBackKeyDropsItsPhoto() {
		register();
		// The controller is kept for pickPhoto, which resumes the screen to refresh its grid.
		ActivityController<CommunityReportActivity> left = Robolectric.buildActivity(CommunityReportActivity.class).setup();
		pickPhoto(left);
		// Only a back key down event is sent; the screen must finish on it.
		left.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(left.get().isFinishing());

		CommunityReportActivity report = Robolectric.buildActivity(CommunityReportActivity.class).setup().get();
		// With one photo picked the grid holds 2 cells (see pickPhoto), so a count of 1 means only
		// the cell for adding a photo is left.
		assertEquals(1, ((GridView) report.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
		type(report, R.id.community_content_et, "这次没有照片");
		report.findViewById(R.id.tv_ask).performClick();
		assertEquals("发布成功", toast(report.findViewById(R.id.community_report_send_ib)));
		// The topic posted without a photo shows no images on its page.
		assertEquals(0, ((LinearLayout) shown(details(topic("这次没有照片")), R.id.content_ivs)).getChildCount());
	}

	/** The report's checks: an empty topic, and one without a label. */
	@Test
	public void refusesEmptyOrUnlabelledTopic() {
		register();
		CommunityReportActivity report = Robolectric.buildActivity(CommunityReportActivity.class).setup().get();
		// With nothing typed, the empty-content check comes first.
		assertEquals("发送内容不能为空", toast(report.findViewById(R.id.community_report_send_ib)));
		type(report, R.id.community_content_et, "没有标签的话题");
		// With text but no label chosen, the label check refuses it.
		assertEquals("请选择标签", toast(report.findViewById(R.id.community_report_send_ib)));
		// Neither refusal may reach the server.
		assertTrue(server.store().records(0, "question").stream().noneMatch(q -> q.get("question").equals("没有标签的话题")));
	}

	/** From Personal, B's own topics and his answer to A's topic, which opens that topic. */
	@Test
	public void listsMyTopicsAndReplies() {
		register();
		post("血压计哪个牌子准");
		register();
		post("我的降压食谱");
		answer(topic("血压计哪个牌子准"), "医院用的那种");

		// The Personal tab is opened from the main screen reached through the app's launcher.
		Activity main = AppStart.toMain(AppStart.launcher(true));
		main.findViewById(R.id.tab_personal_layout).performClick();
		shown(main, R.id.my_topic_layout).performClick();
		MyTopicActivity mine = next(main, MyTopicActivity.class);
		ListView topics = shown(mine, R.id.my_topic_lv);
		// Only B's own topic is listed, and B's answer to A's topic is not, so the list holds
		// exactly one row.
		waitFor(() -> rows(topics).size() == 1);
		assertEquals("我的降压食谱", rows(topics).get(0).getQuestion());

		ListView replies = shown(mine, R.id.my_reply_lv);
		// The row at position 1 is read once more than one row is present.
		waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() > 1);
		MyAnswer reply = (MyAnswer) replies.getItemAtPosition(1);
		assertEquals("血压计哪个牌子准 医院用的那种", reply.getSrc_content() + " " + reply.getReply_content());
		replies.performItemClick(null, 1, 0);
		// Tapping the reply must open A's topic, carrying its id in the questionID extra.
		assertEquals(topic("血压计哪个牌子准").getId(), shadowOf(mine).getNextStartedActivity().getStringExtra("questionID"));
	}

	/** B taps A's portrait: A's page lists A's topics; its message button opens a chat with A, where B's text appears. */
	@Test
	public void visitsAnotherUsersPageAndMessagesHim() {
		String a = register();
		post("A的第一个话题");
		post("A的第二个话题");
		register();
		Activity main = communityTab();
		ListView fresh = shown(main, R.id.community_new_lv);
		waitFor(() -> rows(fresh).size() >= 2);
		// The first row after the headers is A's newest topic, because A posted last before B
		// registered.
		int row = fresh.getHeaderViewsCount();
		fresh.getAdapter().getView(row, null, fresh).findViewById(R.id.community_lv_item_head).performClick();
		PersonalHomePageActivity page = next(main, PersonalHomePageActivity.class);
		ListView topics = page.findViewById(R.id.personal_topic_lv);
		// A's page lists exactly A's two topics, newest first.
		waitFor(() -> rows(topics).size() == 2);
		assertEquals("A的第二个话题 A的第一个话题", rows(topics).get(0).getQuestion() + " " + rows(topics).get(1).getQuestion());

		page.findViewById(R.id.send_message_btn).performClick();
		GroupChatActivity chat = next(page, GroupChatActivity.class);
		// The chat must be addressed to A's easemob_id as the server stores it.
		assertEquals(server.store().findUser("phone_number", a).info.get("easemob_id"), chat.getIntent().getStringExtra("to_easemob_id"));
		type(chat, R.id.content_et, "你好，想请教一下");
		chat.findViewById(R.id.send_ib).performClick();
		ListView messages = chat.findViewById(R.id.chat_lv);
		waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() > 1);
		// B's own message appears in the right-hand text view of row 1.
		assertEquals("你好，想请教一下", ((TextView) messages.getAdapter().getView(1, null, messages).findViewById(R.id.right_text_tv)).getText().toString());
	}

	/** A's group is listed under 热门; B joins it from its page, is a member, then leaves it. */
	@Test
	public void joinsAndLeavesGroup() {
		register();
		createGroup("快走小组");
		register();
		Activity main = communityTab();
		shown(main, R.id.group_layout).performClick();
		GroupMainActivity groups = next(main, GroupMainActivity.class);
		ListView hot = shown(groups, R.id.hot_group_lv);
		// row() waits until the group appears in the hot list and returns its position.
		hot.performItemClick(null, row(hot, g -> g instanceof GroupInfo && ((GroupInfo) g).name.equals("快走小组")), 0);
		GroupDetailsActivity details = next(groups, GroupDetailsActivity.class);
		assertEquals("快走小组", ((TextView) details.findViewById(R.id.group_name_tv)).getText().toString());
		// The add button shows only after the screen has learned from the server that B is not a
		// member.
		waitFor(() -> details.findViewById(R.id.add_group_btn).getVisibility() == View.VISIBLE);
		assertEquals("添加成功", toast(details.findViewById(R.id.add_group_btn)));
		// Joining opens the group's chat.
		assertEquals(GroupChatActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

		// A second screen is built from the same intent; it now loads B as a member and shows the
		// exit button.
		GroupDetailsActivity again = Robolectric.buildActivity(GroupDetailsActivity.class, details.getIntent()).setup().get();
		waitFor(() -> again.findViewById(R.id.exit_group_btn).getVisibility() == View.VISIBLE);
		assertEquals("删除成功", toast(again.findViewById(R.id.exit_group_btn)));
		// After B leaves, only the owner remains in the group.
		assertEquals(1, members(((GroupInfo) again.getIntent().getSerializableExtra("groupInfo")).id));
	}

	/** The group's owner: from his group's chat to its members, he removes one; then deletes the group. */
	@Test
	public void ownerRemovesMemberAndDeletesGroup() {
		String owner = register();
		createGroup("太极拳群");
		register();
		GroupInfo group = group("太极拳群");
		// Joins by building the group's details screen directly from the GroupInfo that the group
		// list returned.
		GroupDetailsActivity join = Robolectric.buildActivity(GroupDetailsActivity.class,
				new Intent().putExtra("flag", 1).putExtra("groupInfo", group)).setup().get();
		waitFor(() -> join.findViewById(R.id.add_group_btn).getVisibility() == View.VISIBLE);
		assertEquals("添加成功", toast(join.findViewById(R.id.add_group_btn)));

		login(owner);
		// flag 2 with the group opens that group's chat directly, the same way other tests open
		// it.
		GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class,
				new Intent().putExtra("flag", 2).putExtra("group", group)).setup().get();
		chat.findViewById(R.id.group_details_ib).performClick();
		GroupDetailsActivity details = next(chat, GroupDetailsActivity.class);
		// The group has two members, the owner and the user who joined, once the member views have
		// loaded.
		waitFor(() -> ((LinearLayout) details.findViewById(R.id.member_layout)).getChildCount() == 2);
		details.findViewById(R.id.group_member_layout).performClick();
		GroupOperateActivity members = next(details, GroupOperateActivity.class);
		members.findViewById(R.id.edit_tv).performClick();
		ListView list = members.findViewById(R.id.gmi_lv);
		((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.delete_ib)).setChecked(true);
		assertEquals("删除成功", toast(members.findViewById(R.id.delete_tv)));
		// Removing the one marked member leaves one member in the group.
		assertEquals(1, members(group.id));

		// For the owner, the button that members use to leave reads as deleting the group.
		assertEquals("删除该群组", ((TextView) details.findViewById(R.id.exit_group_btn)).getText().toString());
		assertEquals("删除成功", toast(details.findViewById(R.id.exit_group_btn)));
		// After the delete, no group record with this id is left in the store.
		assertEquals(0, server.store().records(0, "group").stream().filter(g -> g.get("id").equals(group.id)).count());
	}

	/** A new user's first group is free; the second costs 1000 points, which he has not. */
	@Test
	public void createsGroupThenLacksPoints() {
		register();
		createGroup("血压交流群");
		// The group is found in the store by its name; get() fails the test if it is missing.
		Map<String, String> group = server.store().records(0, "group").stream()
				.filter(g -> g.get("name").equals("血压交流群")).findFirst().get();
		// The group's owner_id must equal the user id the app saved for the logged-in user.
		assertEquals(GlobalValueManager.getInstance(RuntimeEnvironment.getApplication())
				.getString(RuntimeEnvironment.getApplication(), "key_user_id"), group.get("owner_id"));

		// A second attempt by the same user, who has just spent his free group.
		CreatePreBpGroupActivity pre = Robolectric.buildActivity(CreatePreBpGroupActivity.class).setup().get();
		pre.findViewById(R.id.create_btn).performClick();
		// The points dialog appears asynchronously; its confirm button gives the toast checked
		// below.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SimpleDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("积分不足", toast(((SimpleDialog) ShadowDialog.getLatestDialog()).bt_confirm));
	}

	/** The new group's checks: a bad name, a short description, no portrait. */
	@Test
	public void refusesBadGroupForm() {
		register();
		CreateBpGroupActivity form = Robolectric.buildActivity(CreateBpGroupActivity.class).setup().get();
		// A one-character name is refused at the first step.
		type(form, R.id.group_name_et, "群");
		assertEquals("群组名字为空或者不符合要求", toast(form.findViewById(R.id.one_next_btn)));
		type(form, R.id.group_name_et, "散步群");
		// The valid name moves the form on to the description step.
		form.findViewById(R.id.one_next_btn).performClick();
		type(form, R.id.group_desc_et, "一起走");
		assertEquals("群组简介至少5个字", toast(form.findViewById(R.id.two_next_btn)));
		type(form, R.id.group_desc_et, "每天一起散步");
		form.findViewById(R.id.two_next_btn).performClick();
		// Finishing with no portrait chosen is refused.
		assertEquals("群组头像不能为空", toast(form.findViewById(R.id.finish_btn)));

		// a portrait from the gallery, whose crop app answers without the cropped picture
		form.findViewById(R.id.group_head_iv).performClick();
		// Chooses the gallery item in the popup that the portrait click opened.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_pick_photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		// The gallery returns a picture Uri, after which the form starts a crop.
		shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
		// The crop result carries an empty Bundle and no "data" bitmap, so the form still has no
		// portrait.
		shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtras(new Bundle()));
		assertEquals("群组头像不能为空", toast(form.findViewById(R.id.finish_btn)));
	}

	/** In his group's chat a member's text appears in the conversation; an empty one is refused. */
	@Test
	public void chatsInGroup() {
		register();
		createGroup("饮食群");
		GroupMainActivity groups = Robolectric.buildActivity(GroupMainActivity.class).setup().get();
		// Switching to the user's own groups makes the fragment create my_group_lv.
		groups.findViewById(R.id.my_group_rb).performClick();
		ListView mine = shown(groups, R.id.my_group_lv);
		waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() > 1);
		// Position 1 is opened once more than one row is present; the test user made this group
		// just before.
		mine.performItemClick(null, 1, 0);
		GroupChatActivity chat = next(groups, GroupChatActivity.class);
		assertEquals("饮食群", ((TextView) chat.findViewById(R.id.title_tv)).getText().toString());
		// An empty message is refused before anything is sent.
		assertEquals("消息不能为空", toast(chat.findViewById(R.id.send_ib)));
		type(chat, R.id.content_et, "大家中午吃什么");
		chat.findViewById(R.id.send_ib).performClick();
		ListView messages = chat.findViewById(R.id.chat_lv);
		waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() > 1);
		View row = messages.getAdapter().getView(1, null, messages);
		assertEquals("大家中午吃什么", ((TextView) row.findViewById(R.id.right_text_tv)).getText().toString());
		// Sending clears the input field.
		assertEquals("", ((EditText) chat.findViewById(R.id.content_et)).getText().toString());
	}

	/** The emoji grid's delete entry after a typed "]" that closes no emoji: it takes back that one character, on a topic and in a group's chat. */
	@Test
	public void emojiDeleteAfterLoneBracket() {
		register();
		post("表情删除试试");
		CommunityDetailsActivity details = details(topic("表情删除试试"));
		// The cursor must be after the "]", since the delete entry works at the cursor.
		typeToEnd(details, R.id.comment_et, "好]");
		details.findViewById(R.id.express_ib).performClick();
		// Deleting removes only the bracket, because it closes no emoji.
		deleteEntry(details);
		assertEquals("好", ((EditText) details.findViewById(R.id.comment_et)).getText().toString());

		// The same user makes a group, so the second half repeats the check in a group chat.
		createGroup("表情群");
		GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class,
				new Intent().putExtra("flag", 2).putExtra("group", group("表情群"))).setup().get();
		typeToEnd(chat, R.id.content_et, "好]");
		chat.findViewById(R.id.emoj_ib).performClick();
		deleteEntry(chat);
		assertEquals("好", ((EditText) chat.findViewById(R.id.content_et)).getText().toString());
	}

	/**
	 * The private and the group chat, received: A writes to B twice from B's page and once in A's
	 * group, which B joined; when B logs in on the same phone, all three reach him: his messages
	 * list the group's message and, below it, A's last one, unread, and each chat reads its messages.
	 */
	@Test
	public void waitingMessagesReachAddresseeAtLogin() {
		String a = register();
		// A makes the group before B registers; B then posts and joins it.
		createGroup("晨练群");
		String b = register();
		post("B的话题");
		GroupInfo group = group("晨练群");
		GroupDetailsActivity join = Robolectric.buildActivity(GroupDetailsActivity.class,
				new Intent().putExtra("flag", 1).putExtra("groupInfo", group)).setup().get();
		waitFor(() -> join.findViewById(R.id.add_group_btn).getVisibility() == View.VISIBLE);
		assertEquals("添加成功", toast(join.findViewById(R.id.add_group_btn)));
		// Joining starts the group chat; next() takes that intent off the queue so it is not
		// mistaken for a later screen's.
		next(join, GroupChatActivity.class);

		login(a);
		Activity main = communityTab();
		ListView fresh = shown(main, R.id.community_new_lv);
		waitFor(() -> !rows(fresh).isEmpty());
		// The first row is B's topic, the newest on the server, so the portrait opens B's page.
		fresh.getAdapter().getView(fresh.getHeaderViewsCount(), null, fresh).findViewById(R.id.community_lv_item_head).performClick();
		PersonalHomePageActivity page = next(main, PersonalHomePageActivity.class);
		page.findViewById(R.id.send_message_btn).performClick();
		GroupChatActivity chat = next(page, GroupChatActivity.class);
		for (String text : new String[] {"周末一起去量血压吧", "记得带上血压计"}) {
			type(chat, R.id.content_et, text);
			chat.findViewById(R.id.send_ib).performClick();
		}
		// The same intent is used later to open the group chat as B.
		Intent groupChat = new Intent().putExtra("flag", 2).putExtra("group", group);
		GroupChatActivity inGroup = Robolectric.buildActivity(GroupChatActivity.class, groupChat).setup().get();
		type(inGroup, R.id.content_et, "明早六点公园见");
		inGroup.findViewById(R.id.send_ib).performClick();

		// B logs in on the same phone, which is when the waiting messages must reach him.
		login(b);
		ListView list = Robolectric.buildActivity(GroupChatMessageActivity.class).setup().get().findViewById(R.id.chat_msg_lv);
		// Header and footer views are subtracted, leaving exactly two conversations: the group and
		// A.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// The second data row is the private chat with A.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		assertEquals("记得带上血压计", ((TextView) row.findViewById(R.id.group_message_item_content_tv)).getText().toString());
		// The tips icon is visible because A's message is unread.
		assertEquals(View.VISIBLE, row.findViewById(R.id.group_message_item_tips_iv).getVisibility());
		Message last = (Message) list.getItemAtPosition(list.getHeaderViewsCount() + 1);
		// The private chat is opened by the easemob id from A's message row, and both of A's texts
		// must be there in order.
		assertEquals("周末一起去量血压吧 记得带上血压计", received(new Intent().putExtra("flag", 1).putExtra("to_easemob_id", last.easemob_id), 2));
		assertEquals("明早六点公园见", received(groupChat, 1));
	}

	/** A knowledge article shared into the community becomes a topic with its link. */
	@Test
	public void sharesKnowledgeIntoCommunity() {
		register();
		// Opens knowledge article "1" in the mode selected by flag 1.
		HealthKnowledgeDetailsActivity article = Robolectric.buildActivity(HealthKnowledgeDetailsActivity.class,
				new Intent().putExtra("flag", 1).putExtra("id", "1")).setup().get();
		// The share control is loaded asynchronously; the test waits until it exists and has a
		// click listener.
		waitFor(() -> article.findViewById(R.id.share_layout) != null && article.findViewById(R.id.share_layout).hasOnClickListeners());
		article.findViewById(R.id.share_layout).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.share_community).performClick();
		ShareToCommunityActivity share = next(article, ShareToCommunityActivity.class);
		type(share, R.id.edit_in_sharing, "这篇说得好");
		assertEquals(share.getString(R.string.share_to_success_string), toast(share.findViewById(R.id.send_ib)));
		Question shared = topic("这篇说得好");
		// The shared topic has skip type 1 and a button named after the article's title.
		assertEquals("1 " + share.getIntent().getStringExtra("title"), shared.getSkip_type() + " " + shared.getButton_name());
		assertEquals(share.getIntent().getStringExtra("link_url"), shared.getLink_url());
		// The page at the topic's link must mention the article's title.
		assertTrue(Accounts.page(shared.getLink_url()).contains(share.getIntent().getStringExtra("title")));
	}

	/** A new user, registered on the register screen and so logged in; his phone number. */
	private static String register() {
		// %04d pads the counter to four digits, so the first user gets 13800000001; numbers stay
		// 11 digits up to 9999 users.
		String phone = String.format("1380000%04d", ++phones);
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(r, R.id.phone_et, phone);
		// The first toast confirms the code was sent; only after that does the server hold a code
		// for this phone.
		assertEquals(r.getString(R.string.verify_code_send_success), toast(r.findViewById(R.id.sms_get_btn)));
		// The code is taken from the server, so it matches the one it issued.
		type(r, R.id.verify_code_et, server.lastCode(phone));
		type(r, R.id.pwd_et, PASSWORD);
		assertEquals(r.getString(R.string.register_success), toast(r.findViewById(R.id.register_btn)));
		// Drops the screens that registration started, so a later next() does not mistake them for
		// the screen it waits for.
		shadowOf(r).clearNextStartedActivities();
		return phone;
	}

	/** Logs in again as the user of this phone number. */
	private static void login(String phone) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user_name_et, phone);
		type(login, R.id.pwd_et, PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		// Login finishes its screen only once the server has accepted it.
		waitFor(login::isFinishing);
		shadowOf(login).clearNextStartedActivities();
	}

	/** The app from its launcher, on the Community tab. */
	private static Activity communityTab() {
		// Each call builds a new main screen, so it loads the current user's data afresh.
		Activity main = AppStart.toMain(AppStart.launcher(true));
		main.findViewById(R.id.tab_community_layout).performClick();
		return main;
	}

	/** Posts a topic labelled 咨询 from the report screen. */
	private static void post(String text) {
		// Every topic posted here carries the label chosen by tv_ask.
		CommunityReportActivity report = Robolectric.buildActivity(CommunityReportActivity.class).setup().get();
		type(report, R.id.community_content_et, text);
		report.findViewById(R.id.tv_ask).performClick();
		assertEquals("发布成功", toast(report.findViewById(R.id.community_report_send_ib)));
	}

	/** Answers the topic on its page. */
	private static void answer(Question topic, String text) {
		// The answer's success toast is checked, so callers can rely on the answer existing.
		CommunityDetailsActivity details = details(topic);
		type(details, R.id.comment_et, text);
		assertEquals("\u56de\u590d\u6210\u529f", toast(details.findViewById(R.id.send_btn)));
	}

	/** Makes a group from the group screen: name, description, a portrait from the camera, cropped. */
	private static void createGroup(String name) {
		// The flow goes groups screen, pre-create screen, then a form with three steps: name,
		// description, portrait.
		GroupMainActivity groups = Robolectric.buildActivity(GroupMainActivity.class).setup().get();
		groups.findViewById(R.id.add_ib).performClick();
		CreatePreBpGroupActivity pre = next(groups, CreatePreBpGroupActivity.class);
		pre.findViewById(R.id.create_btn).performClick();
		CreateBpGroupActivity form = next(pre, CreateBpGroupActivity.class);
		type(form, R.id.group_name_et, name);
		form.findViewById(R.id.one_next_btn).performClick();
		type(form, R.id.group_desc_et, name + "，欢迎加入");
		form.findViewById(R.id.two_next_btn).performClick();
		form.findViewById(R.id.group_head_iv).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_take_photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
		// A JPEG is written at the path the camera intent asked for before its result is
		// delivered, so the form finds a real file.
		photo(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// No data Intent is returned, since a camera writes its picture to the output file.
		shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
		// The crop result is a 150x150 green bitmap in the "data" extra, which the form takes as
		// the portrait.
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.GREEN);
		shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// Only a successful creation gives this toast; callers rely on the group existing.
		assertEquals("创建成功", toast(form.findViewById(R.id.finish_btn)));
	}

	/** Picks a photo of the phone's gallery into the report's grid (the storage permission granted), and comes back. */
	private static void pickPhoto(ActivityController<CommunityReportActivity> screen) {
		// The JPEG goes under the app's external files dir, which the @Before step made available
		// as mounted storage.
		File photo = photo(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/blood.jpg"));
		// Registers Gallery under the "media" authority, so the app's MediaStore queries reach it
		// and list this one photo.
		Robolectric.buildContentProvider(Gallery.class).create("media").get().add(photo);
		CommunityReportActivity report = screen.get();
		GridView grid = report.findViewById(R.id.noScrollgridview);
		// Position 0 is the grid's cell for adding a photo.
		grid.performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_ll_pic).performClick();
		ShadowActivity.PermissionsRequest permissions = shadowOf(report).getLastRequestedPermission();
		// An int[1] of zeros reports the one requested permission as granted, since
		// PERMISSION_GRANTED is 0.
		report.onRequestPermissionsResult(permissions.requestCode, permissions.requestedPermissions, new int[1]);
		SelectPicActivity gallery = next(report, SelectPicActivity.class);
		((ListView) gallery.findViewById(R.id.bucket_lv)).performItemClick(null, 0, 0);
		((GridView) gallery.findViewById(R.id.image_gv)).performItemClick(null, 0, 0);
		// Picking the first album and its first photo and then finishing returns to the report
		// screen.
		gallery.findViewById(R.id.finish_btn).performClick();
		// Cycling the report back to resumed makes it reread the picked pictures; the grid then
		// shows the photo and the add cell.
		screen.pause().stop().restart().resume();
		waitFor(() -> grid.getAdapter().getCount() == 2);
	}

	/** The newest topic with this text, found on the community's search screen. */
	private static Question topic(String text) {
		// Searches on the search screen, which works for any logged-in user, not only the author.
		CommunitySearchActivity search = Robolectric.buildActivity(CommunitySearchActivity.class).setup().get();
		type(search, R.id.search_et, text);
		search.findViewById(R.id.bt_search).performClick();
		ListView found = search.findViewById(R.id.search_community_lv);
		waitFor(() -> !rows(found).isEmpty());
		// Row 0 is the newest topic matching the text.
		return rows(found).get(0);
	}

	/** A topic's page, once it has loaded the answers. */
	private static CommunityDetailsActivity details(Question topic) {
		// The topic goes to the screen in the "question" extra.
		return details(Robolectric.buildActivity(CommunityDetailsActivity.class, new Intent().putExtra("question", topic)).setup().get());
	}

	private static CommunityDetailsActivity details(CommunityDetailsActivity details) {
		ListView answers = details.findViewById(R.id.raise_question_lv);
		// Waits only for the answers list to get an adapter; its rows may still be loading.
		waitFor(() -> answers.getAdapter() != null);
		return details;
	}

	/** A group as the list of groups gives it. */
	private static GroupInfo group(String name) {
		GroupMainActivity groups = Robolectric.buildActivity(GroupMainActivity.class).setup().get();
		ListView hot = shown(groups, R.id.hot_group_lv);
		// row() waits until the group appears, so a just-made group is found once it has loaded.
		return (GroupInfo) hot.getItemAtPosition(row(hot, g -> g instanceof GroupInfo && ((GroupInfo) g).name.equals(name)));
	}

	/** How many members the stand-in has for the group. */
	private static long members(String group) {
		// Counts group_member records in the store whose group_id matches.
		return server.store().records(0, "group_member").stream().filter(m -> m.get("group_id").equals(group)).count();
	}

	/** What the other side wrote in a chat, once it shows this many messages. */
	private static String received(Intent chat, int count) {
		// Builds a new chat screen from the given intent, so messages come from the load and not
		// from a screen that sent them.
		ListView messages = Robolectric.buildActivity(GroupChatActivity.class, chat).setup().get().findViewById(R.id.chat_lv);
		waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() > count);
		StringBuilder texts = new StringBuilder();
		// Rows 1 to count are read, so the list must have more than count rows; with count 2 this
		// joins rows 1 and 2 as "first second".
		for (int i = 1; i <= count; i++) {
			View row = messages.getAdapter().getView(i, null, messages);
			// left_text_tv holds the other side's messages; the leading space is removed by trim.
			texts.append(' ').append(((TextView) row.findViewById(R.id.left_text_tv)).getText());
		}
		return texts.toString().trim();
	}

	/** The topics a list shows (its headers left out). */
	private static List<Question> rows(ListView list) {
		List<Question> rows = new ArrayList<Question>();
		// The adapter is checked on every pass, so a list that has not loaded yields an empty
		// result instead of failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Rows that are not Question, such as headers, are skipped.
			if (list.getItemAtPosition(i) instanceof Question) {
				rows.add((Question) list.getItemAtPosition(i));
			}
		}
		return rows;
	}

	/** The position of the row the list shows, once it shows it. */
	private static int row(ListView list, Predicate<Object> which) {
		// An array, because the lambda cannot assign to a local variable.
		int[] found = {-1};
		waitFor(() -> {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				// The first matching position wins; the search stops there.
				if (which.test(list.getItemAtPosition(i))) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The view of a screen's fragment, once the fragment has made it. */
	@SuppressWarnings("unchecked")
	private static <T extends View> T shown(Activity screen, int id) {
		// Fragments create their views later, so findViewById can be null at first.
		waitFor(() -> screen.findViewById(id) != null);
		return (T) screen.findViewById(id);
	}

	/**
	 * Sets the text only, without focus or a cursor position; typeToEnd is used where those
	 * matter.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Types the text into the field, which has the focus, and leaves the cursor after it, as typing does. */
	private static void typeToEnd(Activity screen, int id, String text) {
		EditText field = screen.findViewById(id);
		// The emoji entries act on the focused field, so focus is set before the text.
		shadowOf(screen).setCurrentFocus(field);
		field.setText(text);
		field.setSelection(text.length());
	}

	/** Taps the emoji grid's last entry, its delete key. */
	private static void deleteEntry(Activity screen) {
		GridView emoji = screen.findViewById(R.id.emoji_gv);
		// The delete key is the grid's last entry, at count minus one.
		emoji.performItemClick(null, emoji.getAdapter().getCount() - 1, 0);
	}

	/** Clicks the view and returns the text of the toast that follows. */
	private static String toast(View view) {
		// The count is taken before the click, so only a toast shown after it counts.
		int shown = ShadowToast.shownToastCount();
		view.performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The screen the activity goes on to, built as the system would, once it is started. */
	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		waitFor(() -> {
			// Peeks without taking the intent, so an intent for another screen stays queued while
			// the test waits.
			Intent next = shadowOf(from).peekNextStartedActivity();
			return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName());
		});
		// Takes the intent off the queue and builds the screen from it, so its extras come from
		// the sending screen.
		return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** A photo (a JPEG) in this file. */
	private static File photo(File file) {
		// A 640x480 RGB image with a filled oval, so the JPEG holds a real picture.
		BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().fillOval(100, 80, 400, 300);
		// Parent dirs are made first, because ImageIO cannot write into a missing folder.
		file.getParentFile().mkdirs();
		try {
			ImageIO.write(image, "jpg", file);
		} catch (IOException e) {
			// An I/O failure fails the test directly instead of going unnoticed.
			throw new AssertionError(e);
		}
		return file;
	}

	/** The phone's gallery, as MediaStore lists its pictures: one album. */
	public static class Gallery extends ContentProvider {
		/**
		 * Holds the photos of this provider instance; pickPhoto adds the one it wrote.
		 */
		private final List<File> photos = new ArrayList<File>();

		void add(File photo) {
			photos.add(photo);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Rows are built against the caller's projection, so the query must ask for exactly
			// three columns: path, "1" and the album name.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (File photo : photos) {
				cursor.addRow(new Object[] {photo.getPath(), "1", "相机"});
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Reports a successful start so the provider is accepted when it is built.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Gallery answers queries only; it gives no type.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported; insert returns no Uri.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Nothing is ever deleted, so the count is 0.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Nothing is ever updated, so the count is 0.
			return 0;
		}
	}
}
