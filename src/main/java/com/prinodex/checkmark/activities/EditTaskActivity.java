package com.prinodex.checkmark.activities;

/**
 * Edits the title and description of the task under the "task" extra, with AddTaskActivity's
 * layout and save, and without the details.
 */
public class EditTaskActivity extends AddTaskActivity {

    @Override
    void showDetails() {
    }
}
