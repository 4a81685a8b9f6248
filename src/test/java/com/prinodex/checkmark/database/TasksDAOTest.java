/*
 * Tests TasksDAO directly against the app database: search patterns and order, list insert and
 * deleteALL, status updates, subtask counts and deletes, Task.checkIfComplete, and reading a Task
 * from JSON. Each task is inserted with its id written back, so later rows can name it as their
 * parent. The database instance is dropped after each test.
 */
package com.prinodex.checkmark.database;

import com.alraro.smartchat.database.TasksDatabase;
import com.prinodex.checkmark.Screens;
import com.prinodex.checkmark.database.daos.TasksDAO;
import com.prinodex.checkmark.database.entities.Task;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TasksDAOTest {

    /**
     * JUnit makes a new test object for each test method, so this field fetches the DAO again
     * after the previous test's teardown.
     */
    TasksDAO dao = Screens.dao();

    @After
    public void tearDown() {
        TasksDatabase.Companion.destroyInstance();
    }

    Task task(String title, String description, long parentId, long createdAt) {
        Task task = new Task(title, parentId);
        task.setDescription(description);
        task.setCreatedAt(createdAt);
        task.setId(dao.insert(task));
        return task;
    }

    List<String> titles(List<Task> tasks) {
        List<String> titles = new ArrayList<>();
        for (Task task : tasks) {
            titles.add(task.getTitle());
        }
        return titles;
    }

    @Test
    public void searchMatchesTheGivenPatternNewestFirst() {
        // One-argument search matches title or description among parent-0 tasks only, newest
        // createdAt first. The result is milk (3), shop (2, matched through its description) and
        // buy milk (1). The subtask milk tea and the -1 milk are left out.
        Task parent = task("buy milk", "", 0, 1);
        task("shop", "milk and bread", 0, 2);
        task("milk", "", 0, 3);
        task("milk tea", "", parent.getId(), 4);
        task("milk", "", -1, 5);

        assertEquals(Arrays.asList("milk", "shop", "buy milk"), titles(dao.search("%milk%")));
        assertEquals(Arrays.asList("milk"), titles(dao.search("milk")));
        // The two-argument form takes the parent id as a string and searches only that parent's
        // tasks. So %bread% finds nothing, because shop is under parent 0.
        assertEquals(Arrays.asList("milk tea"), titles(dao.search(String.valueOf(parent.getId()), "%tea%")));
        assertEquals(0, dao.search(String.valueOf(parent.getId()), "%bread%").size());
    }

    @Test
    public void insertingAListReturnsTheIdsInOrderAndDeleteAllEmptiesTheTable() {
        // The returned ids follow the list's order. deleteALL then clears the rows under every
        // parent, 0 and -1 alike.
        List<Long> ids = dao.insert(new ArrayList<>(Arrays.asList(new Task("a", 0), new Task("b", -1))));

        assertEquals(2, ids.size());
        assertEquals((long) ids.get(0), dao.search("a").get(0).getId());
        assertEquals((long) ids.get(1), dao.search("-1", "b").get(0).getId());
        dao.deleteALL();
        assertEquals(0, dao.search("%").size());
        assertEquals(0, dao.search("-1", "%").size());
    }

    @Test
    public void statusCountsAndDeleteReachDirectSubtasksOnly() {
        Task parent = task("parent", "", 0, 1);
        Task child = task("child", "", parent.getId(), 2);
        Task other = task("other child", "", parent.getId(), 3);
        task("grandchild", "", child.getId(), 4);
        // A done value of 2 is not counted as completed, so the count under parent stays 0.
        other.setDone(2);
        dao.update(other);
        assertEquals(2, dao.getSubtasksCount(parent.getId()));
        assertEquals(0, dao.getCompletedSubtasksCount(parent.getId()));

        // updateStatus returns 3 changed rows: the parent and its two direct children. The
        // grandchild stays undone, so the count under child is 0. delete likewise removes the
        // parent and its direct children only.
        assertEquals(3, dao.updateStatus(1, parent.getId()));
        assertEquals(2, dao.getCompletedSubtasksCount(parent.getId()));
        assertEquals(0, dao.getCompletedSubtasksCount(child.getId()));

        dao.delete(parent.getId());
        assertEquals(0, dao.search("%").size());
        assertEquals(0, dao.getSubtasksCount(parent.getId()));
        assertEquals(1, dao.getSubtasksCount(child.getId()));
    }

    @Test
    public void taskIsCompleteExactlyWhenAllItsSubtasksAre() {
        Task parent = task("parent", "", 0, 1);
        Task lone = task("lone", "", 0, 2);
        Task child = task("child", "", parent.getId(), 3);
        task("second", "", parent.getId(), 4);

        // One of two children done leaves the parent at 0.
        dao.updateStatus(1, child.getId());
        parent.checkIfComplete();
        assertEquals(0, dao.search("parent").get(0).getDone());

        dao.updateStatus(1, parent.getId());
        // After updateStatus marks the parent and both children done, the in-memory flag is reset
        // to 0, so the stored 1 shows that checkIfComplete read the counts and not the object. A
        // task with no subtasks counts as complete.
        parent.setDone(0);
        parent.checkIfComplete();
        assertEquals(1, dao.search("parent").get(0).getDone());

        lone.checkIfComplete();
        assertEquals(1, dao.search("lone").get(0).getDone());
    }

    @Test
    public void taskIsReadFromJson() throws Exception {
        // All ten fields are read by name. Missing fields default to 0 or the empty string, and a
        // null object gives the same Task as the no-argument constructor.
        Task task = new Task(new JSONObject("{\"id\":7,\"parentId\":3,\"title\":\"t\",\"description\":\"d\","
                + "\"important\":1,\"done\":1,\"createdBy\":\"me\",\"createdAt\":10,\"viewedAt\":11,\"modifiedAt\":12}"));
        assertEquals(new Task(7, 3, "t", "d", 1, 1, "me", 10, 11, 12), task);

        Task missing = new Task(new JSONObject("{\"title\":\"only\"}"));
        assertEquals(new Task(0, 0, "only", "", 0, 0, "", 0, 0, 0), missing);
        assertEquals(new Task(), new Task((JSONObject) null));
    }
}
