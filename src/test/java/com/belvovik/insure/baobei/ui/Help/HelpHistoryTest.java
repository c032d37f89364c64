/*
 * Checks HelpHistory, which shows the log of the latest rescue for help_type 1 (road) or 2
 * (personal call). addRescue appends a rescue with two log rows to Backend's shared rescues array,
 * and open signs in and starts the screen. waitForLog waits until the list adapter holds the
 * expected row count, and row then reads one cell. The road test rates once and reopens the screen
 * to see the rating shown and locked. The personal test uses the other key names and checks the
 * title. The last test removes every road rescue to reach the empty view.
 */
package com.belvovik.insure.baobei.ui.Help;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvovik.insure.baobei.AppTest;
import com.belvovik.insure.baobei.MyApplication;
import com.belvovik.insure.baobei.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stub.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The latest rescue's log, and rating it once. */
public class HelpHistoryTest extends AppTest {

    /** Adds a rescue of this kind for the user, as the stand-in keeps one, with two log rows. */
    private static JSONObject addRescue(String kind, String idKey, String timeKey, String textKey) throws Exception {
        // nanoTime makes the id unique per call, and each log text starts with it, so assertions
        // match this rescue's rows and not an older one's. The key names differ by kind: id,
        // createTime and state for road; alarmId, responseTime and info for calls.
        String id = "t13-" + System.nanoTime();
        // type starts at "0". The road test expects rating Good to turn it into "3" in this very
        // object, which shows Backend updates the stored JSON in place.
        JSONObject r = new JSONObject().put("kind", kind).put("userId", PHONE).put(idKey, id).put("type", "0")
                .put("log", new JSONArray()
                        .put(new JSONObject().put(timeKey, "2026-03-01 10:00:00").put(textKey, id + " 已受理"))
                        .put(new JSONObject().put(timeKey, "2026-03-01 10:20:00").put(textKey, id + " 已到达")));
        // Appended last, so it is the latest rescue and the one the screen should pick.
        Backend.state().getJSONArray("rescues").put(r);
        return r;
    }

    private static HelpHistory open(int helpType) {
        signIn();
        Intent intent = new Intent(MyApplication.getInstance(), HelpHistory.class);
        intent.putExtra("help_type", helpType);
        return start(HelpHistory.class, intent);
    }

    /**
     * The log arrives asynchronously, so this polls. Only an exact row count ends the wait.
     */
    private static ListView waitForLog(HelpHistory history, final int rows) {
        final ListView list = (ListView) history.findViewById(R.id.help_history_list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == rows;
            }
        });
        return list;
    }

    private static String row(ListView list, int i, int id) {
        // Builds the row's view through the adapter without a recycled view, then reads the text
        // of the child with this id.
        return text(list.getAdapter().getView(i, null, list), id);
    }

    private static int shownRes(View v) {
        // Gives the resource the ImageView's drawable was created from, which tells the pressed
        // rating icon apart from the plain one.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void latestRoadRescueLogIsShownAndRatedOnce() throws Exception {
        JSONObject r = addRescue("road", "id", "createTime", "state");
        String id = r.getString("id");
        final HelpHistory history = open(1);
        ListView list = waitForLog(history, 2);
        // Row 0 holds the first log entry and row 1 the second, in the order they were stored.
        assertEquals("2026-03-01 10:00:00", row(list, 0, R.id.help_item_time));
        assertEquals(id + " 已到达", row(list, 1, R.id.help_item_state));
        assertEquals(View.VISIBLE, history.findViewById(R.id.evaluation_layout).getVisibility());
        // The rating layouts get click listeners only once the screen's data has loaded, so the
        // click waits for that.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return history.findViewById(R.id.layout_evaluate_good).hasOnClickListeners();
            }
        });
        history.findViewById(R.id.layout_evaluate_good).performClick();
        waitForToast("评价成功");
        assertEquals("3", r.getString("type"));

        // opened again: the stored rating is shown and can't be changed
        final HelpHistory again = open(1);
        // The rating comes back with the new instance's asynchronous load, so this waits for the
        // pressed icon on Good.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shownRes(again.findViewById(R.id.img_evaluate_good)) == R.mipmap.ic_evaluation_well_pressed;
            }
        });
        assertFalse(again.findViewById(R.id.layout_evaluate_bad).hasOnClickListeners());
        assertFalse(again.findViewById(R.id.layout_evaluate_very_good).hasOnClickListeners());
        // Back from the road history keeps HelpCar as the screen to return to; the personal
        // history below keeps HelpPeople instead.
        again.onBackPressed();
        assertBackKeeps(again, HelpCar.class);
    }

    @Test
    public void personalRescueHistoryShowsTheCallsLog() throws Exception {
        String id = addRescue("ecall", "alarmId", "responseTime", "info").getString("alarmId");
        HelpHistory history = open(2);
        ListView list = waitForLog(history, 2);
        // Row 0 carries the first entry's text and row 1 the second entry's time, the same order
        // as the road log.
        assertEquals("2026-03-01 10:20:00", row(list, 1, R.id.help_item_time));
        assertEquals(id + " 已受理", row(list, 0, R.id.help_item_state));
        assertEquals("人身救援记录", text(history, R.id.action_bar_title));
        history.onBackPressed();
        assertBackKeeps(history, HelpPeople.class);
    }

    @Test
    public void noRoadRescueIsSaidAndTheDialogCloses() throws Exception {
        JSONArray all = Backend.state().getJSONArray("rescues");
        // Walks backwards so that removing index i doesn't shift the entries still to be checked.
        for (int i = all.length() - 1; i >= 0; i--) {
            if ("road".equals(all.getJSONObject(i).getString("kind"))) all.remove(i);
        }
        final HelpHistory history = open(1);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return history.findViewById(R.id.no_view).getVisibility() == View.VISIBLE;
            }
        });
        // The loading dialog must be closed even when there is no rescue to show.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
