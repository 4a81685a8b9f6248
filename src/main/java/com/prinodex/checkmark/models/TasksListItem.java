/*
 * Represents one row of the task list, either a section header or a task row, and supplies its
 * display text. getTaskTitle works out the text on its first call, from string resources or from
 * the task, and then keeps returning the cached value.
 */
package com.prinodex.checkmark.models;

import com.prinodex.checkmark.App;
import com.prinodex.checkmark.R;
import com.prinodex.checkmark.database.entities.Task;

public class TasksListItem {

    public enum TYPE {
        SECTION_IMPORTANT,
        SECTION_RECENT,
        SECTION_SUBTASK,
        SECTION_ADD,
        SECTION_TUTORIAL,
        ROW_TASK
    }

    public TYPE type = TYPE.ROW_TASK;
    /**
     * Only the task constructor sets this; section items leave it null.
     */
    public Task task = null;
    public String title;

    public TasksListItem(TYPE type) {
        super();
        this.type = type;
    }

    public TasksListItem(Task task) {
        this.type = TYPE.ROW_TASK;
        this.task = task;
    }

    /**
     * Once title is non-null it is never recomputed, so a later rename of the task does not show.
     * A ROW_TASK with a null task leaves title null, and the next call tries again.
     */
    public String getTaskTitle() {
        if (title == null) {
            switch (type) {
                case SECTION_ADD: {
                    title = App.getContext().getString(R.string.page_dashboard_my);
                    break;
                }
                case SECTION_IMPORTANT: {
                    title = App.getContext().getString(R.string.page_dashboard_smartlists_important);
                    break;
                }
                case SECTION_RECENT: {
                    title = App.getContext().getString(R.string.page_dashboard_smartlists_recently);
                    break;
                }
                case SECTION_SUBTASK: {
                    title = App.getContext().getString(R.string.page_newChecklist_subtasks);
                    break;
                }
                case ROW_TASK: {
                    if (task != null) {
                        title = task.getTitle();
                    }
                    break;
                }
                case SECTION_TUTORIAL: {
                    title = App.getContext().getString(R.string.dashboard_tutorial_title);
                    break;
                }
            }
        }
        return title;
    }
}
