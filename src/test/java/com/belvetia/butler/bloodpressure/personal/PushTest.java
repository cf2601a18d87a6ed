/*
 * Checks that the app's MiPush message receiver turns each push content type, "type=01" to
 * "type=09", into the right screen launch. One backend server runs for the whole class. The single
 * test signs up a fresh account, stores a red-envelope record for that user, and drains the
 * screens started so far. It then sends each push in turn. push feeds the content to
 * MessageReceiver and returns the intent it started. open checks that intent's target and new-task
 * flag, then builds the screen so its own loading runs.
 */
package com.belvetia.butler.bloodpressure.personal;

import static com.belvetia.butler.bloodpressure.AppStart.waitFor;
import static com.belvetia.butler.bloodpressure.personal.PersonalTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.Accounts;
import com.belvetia.butler.bloodpressure.BroadcastReceiver.MessageReceiver;
import com.belvetia.butler.bloodpressure.activity.AutoMeasureResultActivity;
import com.belvetia.butler.bloodpressure.activity.CommunityDetailsActivity;
import com.belvetia.butler.bloodpressure.activity.HealthKnowledgeDetailsActivity;
import com.belvetia.butler.bloodpressure.activity.HealthReportActivity;
import com.belvetia.butler.bloodpressure.activity.MainActivity;
import com.belvetia.butler.bloodpressure.activity.MyMessageActivity;
import com.belvetia.butler.bloodpressure.activity.RedEnvolopeResultActivity;
import com.belvetia.butler.bloodpressure.activity.mall.MyOrderActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.IOException;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** A push message opens the screen its type names. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Shared by every test in the class: created and started once in startServer, stopped in
	 * stopServer.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		server = new BackendServer().start().setProxy();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Hands the app's push receiver a message; returns what it started (null: nothing). */
	private static Intent push(String content) {
		Application app = RuntimeEnvironment.getApplication();
		MiPushMessage message = new MiPushMessage();
		message.setContent(content);
		new MessageReceiver().onReceiveMessage(app, message);
		// Robolectric hands back recorded starts oldest first, so any start left over from earlier
		// steps would be returned here instead of this push's.
		return shadowOf(app).getNextStartedActivity();
	}

	private static Activity open(Intent intent, Class<? extends Activity> screen) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The receiver starts screens from the application context, not from an activity, and
		// there Android needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// setup() drives the screen through create, start and resume, so its requests to the
		// server actually run.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void eachTypeOpensItsScreen() {
		Accounts.freshInstall();
		Accounts.signUp(server, "13988880001");
		Accounts.start();
		String me = Accounts.mainId();
		// The id 3 matches the "type=08,id=3" push below. State "1" must turn into "2" once that
		// screen opens. Value "2.50" must show as "2.50元".
		Map<String, String> envelope = PersonalTest.row("id", "3", "type", "1", "value", "2.50", "url", "", "state", "1");
		// Filed under the user's numeric id, so mainId must parse as an integer.
		server.store().records(Integer.parseInt(me), "hongbao").add(envelope);
		// Drains the screens started by sign-up and start, so the first push below gets its own
		// intent.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}

		// A measurement push carries every reading and the signed-in user's id, so the result
		// screen has a full record to show.
		open(push("type=01,id=9,time=1765929600,high_press=135,low_press=85,heart_rate=72,device=A,remark=晨起,level=2,user_id=" + me),
				AutoMeasureResultActivity.class);
		open(push("type=02"), HealthReportActivity.class);
		Intent topic = push("type=03,id=4");
		assertEquals("4", topic.getStringExtra("questionID"));
		open(topic, CommunityDetailsActivity.class);
		Intent knowledge = push("type=04,id=1");
		assertEquals("1", knowledge.getStringExtra("id"));
		WebView article = open(knowledge, HealthKnowledgeDetailsActivity.class).findViewById(R.id.wv_content);
		// The article URL is loaded asynchronously after setup, so the test polls until the
		// WebView has one.
		waitFor(() -> shadowOf(article).getLastLoadedUrl() != null);
		assertTrue(Accounts.page(shadowOf(article).getLastLoadedUrl()).contains("高血压患者每天该测几次血压"));
		open(push("type=05"), MyMessageActivity.class);
		// Type 06 starts no screen at all.
		assertNull(push("type=06,id=2"));
		Intent doctor = push("type=07");
		// Type 07 goes to the main screen with flag "doctor". It is not passed through open, so
		// its new-task flag is not checked.
		assertEquals(MainActivity.class.getName(), doctor.getComponent().getClassName());
		assertEquals("doctor", doctor.getStringExtra("flag"));
		Activity red = open(push("type=08,id=3"), RedEnvolopeResultActivity.class);
		// Opening the result screen must update the stored record from state "1" to "2". The test
		// polls because this happens through the server.
		waitFor(() -> "2".equals(envelope.get("state")));
		waitFor(() -> "2.50元".equals(text(red, R.id.red_total_money_tv)));
		open(push("type=09,id=1"), MyOrderActivity.class);
	}
}
