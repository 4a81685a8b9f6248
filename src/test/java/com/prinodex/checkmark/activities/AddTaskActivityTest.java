/*
 * Drives the add, details and edit screens the way a user does, starting from the task list. Each
 * test opens a screen by clicking a row or icon, then builds it with Screens.next from the intent
 * the click started, so every click must come before its matching next call. It types into the
 * fields, taps save, waits for the list's LiveData to show the change, and then checks the stored
 * tasks through the DAO. The database instance is dropped after each test.
 */
package com.prinodex.checkmark.activities;

import android.widget.EditText;

import com.alraro.smartchat.database.TasksDatabase;
import com.prinodex.checkmark.R;
import com.prinodex.checkmark.database.entities.Task;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.prinodex.checkmark.Screens.dao;
import static com.prinodex.checkmark.Screens.next;
import static com.prinodex.checkmark.Screens.row;
import static com.prinodex.checkmark.Screens.rows;
import static com.prinodex.checkmark.Screens.startList;
import static com.prinodex.checkmark.Screens.text;
import static com.prinodex.checkmark.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddTaskActivityTest {

    @After
    public void tearDown() {
        // Drops the shared instance, so the next test's getAppDatabase opens a new database
        // instead of reusing this test's one.
        TasksDatabase.Companion.destroyInstance();
    }

    /** Types into the screen's fields and taps save. */
    void save(AddTaskActivity screen, String title, String description) {
        ((EditText) screen.findViewById(R.id.task_title)).setText(title);
        ((EditText) screen.findViewById(R.id.task_description)).setText(description);
        // The click runs save() at once: with a non-empty title the screen is already finishing
        // when performClick returns, which callers check with isFinishing.
        screen.findViewById(R.id.save).performClick();
    }

    /**
     * Uses the add icon on the header whose text is R.string.page_dashboard_my. That icon starts
     * AddTaskActivity with no task extra, so the screen makes a new task with id 0 and parent 0.
     * The saved description is "about " plus the title, for example "about first".
     */
    AddTaskActivity addFromList(TasksListActivity list, String title) {
        row(list, text(R.string.page_dashboard_my)).findViewById(R.id.add).performClick();
        AddTaskActivity add = next(list, AddTaskActivity.class);
        assertEquals(text(R.string.new_task), add.getSupportActionBar().getTitle());
        save(add, title, "about " + title);
        return add;
    }

    @Test
    public void addedTasksAreListed() {
        TasksListActivity list = startList();
        assertTrue(addFromList(list, "first").isFinishing());
        waitFor(() -> rows(list).contains("first"));
        addFromList(list, "second");
        waitFor(() -> rows(list).contains("second"));

        // Each new top-level task shows in both sections, newest first: after first and then
        // second, the recent header comes before second, first, and the my-tasks header before
        // second, first again.
        assertEquals(Arrays.asList(text(R.string.page_dashboard_smartlists_recently), "second", "first",
                text(R.string.page_dashboard_my), "second", "first"), rows(list).subList(0, 6));
        // A pattern with no % matches only that exact title, and only among top-level tasks, so
        // exactly one row is found.
        Task first = dao().search("first").get(0);
        assertEquals(0, first.getParentId());
        assertEquals("about first", first.getDescription());
    }

    @Test
    public void emptyTitleIsRefused() {
        TasksListActivity list = startList();
        AddTaskActivity add = addFromList(list, "  ");

        assertFalse(add.isFinishing());
        assertNotNull(((EditText) add.findViewById(R.id.task_title)).getError());
        assertEquals(0, dao().search("%").size());
    }

    @Test
    public void openingATaskMarksItRecentAndListsItsSubtasks() {
        TasksListActivity list = startList();
        for (String title : Arrays.asList("a", "b", "c", "d")) {
            addFromList(list, title);
            // Waiting until each new title is row 1, just under the recent header, lets each add
            // reach the list before the next one starts.
            waitFor(() -> rows(list).indexOf(title) == 1);
        }

        row(list, "a").performClick();
        AddTaskActivity details = next(list, AddTaskActivity.class);
        assertEquals("a", details.getSupportActionBar().getTitle());
        assertEquals("a", ((EditText) details.findViewById(R.id.task_title)).getText().toString());
        // The list is still observing, so the viewedAt stamp written by the details screen moves a
        // ahead of d and c. The recent section shows three rows, so b drops out.
        waitFor(() -> rows(list).indexOf("a") == 1);
        assertEquals(Arrays.asList(text(R.string.page_dashboard_smartlists_recently), "a", "d", "c"),
                rows(list).subList(0, 4));

        // The seeded tutorial task for subtasks has two subtasks. Its details list therefore has
        // four rows: the header, the two subtasks in an order the test does not fix, and the
        // add-subtask row last.
        row(list, text(R.string.dashboard_tutorial_sub)).performClick();
        AddTaskActivity tutorial = next(list, AddTaskActivity.class);
        waitFor(() -> rows(tutorial).size() == 4);
        assertEquals(text(R.string.page_newChecklist_subtasks), rows(tutorial).get(0));
        assertTrue(rows(tutorial).containsAll(Arrays.asList(text(R.string.dashboard_tutorial_sub_1),
                text(R.string.dashboard_tutorial_sub_2))));
        assertEquals(text(R.string.add_subtask), rows(tutorial).get(3));
    }

    @Test
    public void subtasksAreAddedAndCheckedUnderTheirParent() {
        TasksListActivity list = startList();
        addFromList(list, "parent");
        waitFor(() -> rows(list).contains("parent"));
        row(list, "parent").performClick();
        AddTaskActivity details = next(list, AddTaskActivity.class);
        // A task with no subtasks yet shows only the subtasks header and the add row, so the list
        // has 2 rows.
        waitFor(() -> rows(details).size() == 2);

        for (String title : Arrays.asList("one", "two")) {
            // The add icon on the add-subtask row opens a new task whose parent is the shown task.
            // Subtasks are listed newest first, so the order is two, one, and neither shows in the
            // main list.
            row(details, text(R.string.add_subtask)).findViewById(R.id.add).performClick();
            AddTaskActivity add = next(details, AddTaskActivity.class);
            save(add, title, "");
            assertTrue(add.isFinishing());
        }
        waitFor(() -> rows(details).size() == 4);
        assertEquals(Arrays.asList(text(R.string.page_newChecklist_subtasks), "two", "one", text(R.string.add_subtask)),
                rows(details));
        assertFalse(rows(list).contains("one"));
        long parentId = dao().search("parent").get(0).getId();

        // Checking one leaves the parent undone while two is still open. Checking two as well
        // makes checkIfComplete store done 1 on the parent, with both subtasks counted. Checking
        // one again clears it, and the parent goes back to 0.
        row(details, "one").findViewById(R.id.check).performClick();
        assertEquals(0, dao().search("parent").get(0).getDone());
        row(details, "two").findViewById(R.id.check).performClick();
        assertEquals(1, dao().search("parent").get(0).getDone());
        assertEquals(2, dao().getCompletedSubtasksCount(parentId));

        row(details, "one").findViewById(R.id.check).performClick();
        assertEquals(0, dao().search("parent").get(0).getDone());
        assertEquals(1, dao().getCompletedSubtasksCount(parentId));
    }

    @Test
    public void editedTitleIsListedAndAnEmptyOneRefused() {
        TasksListActivity list = startList();
        addFromList(list, "old title");
        waitFor(() -> rows(list).contains("old title"));

        row(list, "old title").findViewById(R.id.edit).performClick();
        EditTaskActivity edit = next(list, EditTaskActivity.class);
        assertEquals("old title", ((EditText) edit.findViewById(R.id.task_title)).getText().toString());
        save(edit, "", "");
        assertFalse(edit.isFinishing());
        assertNotNull(((EditText) edit.findViewById(R.id.task_title)).getError());

        save(edit, "new title", "changed");
        assertTrue(edit.isFinishing());
        waitFor(() -> rows(list).contains("new title"));
        assertFalse(rows(list).contains("old title"));
        Task task = dao().search("new title").get(0);
        assertEquals("changed", task.getDescription());
        assertTrue(task.getModifiedAt() >= task.getCreatedAt());
    }
}
