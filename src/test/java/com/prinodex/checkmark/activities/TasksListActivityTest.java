/*
 * Tests the task list screen: the tutorial seeded on the first start, the order of its sections,
 * how often it rebuilds, and what the check icon, swipes, row taps and the back button do. Most
 * tests first store their own tasks through insert, which also sets the TUTORIAL flag so the
 * screen seeds nothing. They then start the list through Screens and wait for Room's LiveData
 * before checking the rows or the DAO. The database instance is dropped after each test.
 */
package com.prinodex.checkmark.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alraro.smartchat.database.TasksDatabase;
import com.prinodex.checkmark.App;
import com.prinodex.checkmark.R;
import com.prinodex.checkmark.database.entities.Task;
import com.prinodex.checkmark.utils.Constants;
import com.prinodex.checkmark.utils.SharedPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static com.prinodex.checkmark.Screens.dao;
import static com.prinodex.checkmark.Screens.list;
import static com.prinodex.checkmark.Screens.row;
import static com.prinodex.checkmark.Screens.rows;
import static com.prinodex.checkmark.Screens.startList;
import static com.prinodex.checkmark.Screens.text;
import static com.prinodex.checkmark.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TasksListActivityTest {

    @After
    public void tearDown() {
        TasksDatabase.Companion.destroyInstance();
    }

    /** A returning user: the tutorial was seeded before, so only these tasks are there. */
    Task insert(String title, long parentId, int important, long time) {
        // The flag must be set before the list starts, or the seeded tutorial rows would change
        // the row counts the tests check.
        SharedPrefs.setBoolean(App.getContext(), "TUTORIAL", true);
        Task task = new Task(title, parentId);
        task.setImportant(important);
        task.setCreatedAt(time);
        task.setViewedAt(time);
        // One time value for all three stamps lets a test set the order: a higher time means
        // created, viewed and modified later.
        task.setModifiedAt(time);
        // insert returns the new row id. It is stored back on the task so later tasks can name it
        // as their parent.
        task.setId(dao().insert(task));
        return task;
    }

    @Test
    public void firstStartSeedsTheTutorialOnceAndShowsIt() {
        TasksListActivity activity = startList();
        // Nine rows are expected: the my-tasks header, which is shown even with no tasks of its
        // own, then the tutorial header and the seven tutorial tasks. No recent or important
        // section appears.
        waitFor(() -> rows(activity).size() == 9);

        assertEquals(text(R.string.app_name_cap), activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList(text(R.string.page_dashboard_my), text(R.string.dashboard_tutorial_title),
                text(R.string.dashboard_tutorial_add), text(R.string.dashboard_tutorial_edit),
                text(R.string.dashboard_tutorial_sub), text(R.string.dashboard_tutorial_check),
                text(R.string.dashboard_tutorial_completed), text(R.string.dashboard_tutorial_delete),
                text(R.string.dashboard_tutorial_important)), rows(activity));
        // The tutorial tasks sit under parent -1. The one for subtasks has two subtasks, and the
        // one for completed tasks is seeded as done.
        Task sub = dao().search("-1", text(R.string.dashboard_tutorial_sub)).get(0);
        assertEquals(2, dao().getSubtasksCount(sub.getId()));
        assertEquals(1, dao().search("-1", text(R.string.dashboard_tutorial_completed)).get(0).getDone());

        // A second start, and a return to the screen, seed nothing more.
        Robolectric.buildActivity(TasksListActivity.class).setup().pause().resume();
        // search("-1", "%") counts every task under parent -1, so a second seeding would give 14
        // tasks here instead of 7.
        assertEquals(7, dao().search("-1", "%").size());
        assertEquals(2, dao().getSubtasksCount(sub.getId()));
    }

    @Test
    public void sectionsComeInOrder() {
        // Recent takes the three top-level tasks viewed last (times 4, 3 and 2), so old is left
        // out. Important holds only the task with flag 1. My tasks lists the other top-level tasks
        // newest first, without the important one. The -1 task shows under the tutorial header,
        // and the subtask of old (id 1) shows in no section.
        insert("old", 0, 0, 1);
        insert("viewed 2", 0, 0, 2);
        insert("viewed 3", 0, 0, 3);
        insert("important", 0, 1, 4);
        insert("tutorial", -1, 0, 5);
        insert("subtask", 1, 0, 6);

        TasksListActivity activity = startList();
        waitFor(() -> rows(activity).size() == 13);

        assertEquals(Arrays.asList(text(R.string.page_dashboard_smartlists_recently), "important", "viewed 3", "viewed 2",
                text(R.string.page_dashboard_smartlists_important), "important",
                text(R.string.page_dashboard_my), "viewed 3", "viewed 2", "old",
                text(R.string.dashboard_tutorial_title), "tutorial"), rows(activity).subList(0, 12));
    }

    /** Sleeps while idling the main looper, so that Room's late emissions arrive. */
    void settle() throws InterruptedException {
        // Fifty rounds of 10 ms: about half a second of idling and sleeping.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void returningToTheScreenRebuildsTheListOncePerQuery() throws InterruptedException {
        insert("task", 0, 0, 1);
        ActivityController<TasksListActivity> screen = Robolectric.buildActivity(TasksListActivity.class).setup();
        for (int i = 0; i < 3; i++) {
            // Three full leave-and-return rounds, so any observer added again on each return would
            // show up as extra rebuilds below.
            screen.pause().stop().restart().start().resume();
        }
        settle();
        int[] rebuilds = new int[1];
        // Registered only after settle, so the emissions from starting and returning are not
        // counted. onChanged fires for whole-list notifyDataSetChanged calls and not for ranged
        // item notifications.
        list(screen.get()).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                rebuilds[0]++;
            }
        });

        insert("new", 0, 0, 2);
        waitFor(() -> rows(screen.get()).contains("new"));
        settle();
        // One rebuild for each of the four queries, however often the screen came back.
        assertEquals(4, rebuilds[0]);
    }

    @Test
    public void checkIconTogglesTheTaskAndItsSubtasks() {
        // A task, its subtask and a grandchild, to show how far the check icon reaches.
        Task task = insert("task", 0, 0, 0);
        Task subtask = insert("subtask", task.getId(), 0, 0);
        insert("deeper", subtask.getId(), 0, 0);
        TasksListActivity activity = startList();

        row(activity, "task").findViewById(R.id.check).performClick();
        // search("%") returns only top-level tasks, so its first row here is task. Checking it
        // marks its direct subtask done (1 completed under task) but not the grandchild (0 under
        // subtask).
        assertEquals(1, dao().search("%").get(0).getDone());
        assertEquals(1, dao().getCompletedSubtasksCount(task.getId()));
        assertEquals(0, dao().getCompletedSubtasksCount(subtask.getId()));
        // The title is struck through once the list shows the done state. A second tap clears both
        // the flags and the strike.
        waitFor(() -> struck(activity, "task"));
        assertTrue(struck(activity, "task"));

        row(activity, "task").findViewById(R.id.check).performClick();
        assertEquals(0, dao().search("%").get(0).getDone());
        assertEquals(0, dao().getCompletedSubtasksCount(task.getId()));
        waitFor(() -> !struck(activity, "task"));
        assertFalse(struck(activity, "task"));
    }

    boolean struck(TasksListActivity activity, String text) {
        TextView title = row(activity, text).findViewById(R.id.title);
        // Strike-through is a bit in the paint flags, so it is tested by masking out that bit.
        return (title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    /** Drags the row as a finger does, by the given share of its width. */
    void swipe(TasksListActivity activity, String text, float share) {
        View row = row(activity, text);
        RecyclerView list = list(activity);
        // Presses at the middle of the row's height and of the list's width. The moves are in ten
        // equal steps: with a 1000 px list and share -0.8, x starts at 500, moves 80 px left per
        // step and ends at -300.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Idling between the moves spreads the events over time, as a real drag would be,
            // instead of arriving all at once.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + list.getWidth() * share * step / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x + list.getWidth() * share, y, 0));
        // Two more seconds of idling let the swipe animation finish and its database write reach
        // the list.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void swipeLeftDeletesTheTaskWithItsSubtasks() {
        Task task = insert("task", 0, 0, 0);
        Task subtask = insert("subtask", task.getId(), 0, 0);
        insert("deeper", subtask.getId(), 0, 0);
        insert("other", 0, 0, 0);
        TasksListActivity activity = startList();

        // Swiping left deletes task and its direct subtask only. The grandchild is left, still
        // counted under subtask's id, and other remains as the one top-level task.
        swipe(activity, "task", -0.8f);
        waitFor(() -> !rows(activity).contains("task"));

        assertEquals(1, dao().search("%").size());
        assertEquals(0, dao().getSubtasksCount(task.getId()));
        assertEquals(1, dao().getSubtasksCount(subtask.getId()));
        assertFalse(rows(activity).contains("task"));
    }

    @Test
    public void swipeRightTogglesImportant() {
        insert("task", 0, 0, 0);
        TasksListActivity activity = startList();

        // Swiping right sets important to 1, which makes the important section appear, and stamps
        // modifiedAt, which insert had set to 0. A second swipe sets it back to 0, and the section
        // disappears again.
        swipe(activity, "task", 0.8f);
        waitFor(() -> rows(activity).contains(text(R.string.page_dashboard_smartlists_important)));
        Task task = dao().search("task").get(0);
        assertEquals(1, task.getImportant());
        assertNotEquals(0, task.getModifiedAt());

        swipe(activity, "task", 0.8f);
        waitFor(() -> !rows(activity).contains(text(R.string.page_dashboard_smartlists_important)));
        assertEquals(0, dao().search("task").get(0).getImportant());
    }

    @Test
    public void iconsAndRowsOpenTheirScreens() {
        insert("task", 0, 0, 0);
        TasksListActivity activity = startList();

        row(activity, text(R.string.page_dashboard_my)).findViewById(R.id.add).performClick();
        // getNextStartedActivity takes each started intent off the queue, so every check below
        // sees only the latest click.
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddTaskActivity.class.getName(), add.getComponent().getClassName());
        // The add icon starts a screen with no task, so the screen makes a new one itself. A row
        // tap and the edit icon both pass the row's task.
        assertFalse(add.hasExtra(Constants.EXTRA_TASK));

        row(activity, "task").performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddTaskActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("task", ((Task) details.getSerializableExtra(Constants.EXTRA_TASK)).getTitle());

        row(activity, "task").findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditTaskActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("task", ((Task) edit.getSerializableExtra(Constants.EXTRA_TASK)).getTitle());
    }

    /** A screen that keeps the back press for itself. */
    public static class HandlesBack extends BaseActivity {
        int getLayout() { return R.layout.activity_tasks_list; }
        String getTitleText() { return "handles back"; }
        boolean showBackButton() { return true; }
        /**
         * Returning true makes BaseActivity skip the default finish, both for the back press and
         * for the up item, which goes through onBackPressed.
         */
        boolean handledBackButtonPress() { return true; }
    }

    @Test
    public void backButtonFollowsEachScreen() {
        TasksListActivity activity = startList();
        // The list shows no up arrow, but a back press still finishes it.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        AddTaskActivity add = Robolectric.buildActivity(AddTaskActivity.class).setup().get();
        assertTrue((add.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // clickMenuItem delivers android.R.id.home to onOptionsItemSelected, which goes back
        // through onBackPressed.
        shadowOf(add).clickMenuItem(android.R.id.home);
        assertTrue(add.isFinishing());

        HandlesBack handles = Robolectric.buildActivity(HandlesBack.class).setup().get();
        shadowOf(handles).clickMenuItem(android.R.id.home);
        handles.onBackPressed();
        assertFalse(handles.isFinishing());
    }
}
