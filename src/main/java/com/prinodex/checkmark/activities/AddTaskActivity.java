package com.prinodex.checkmark.activities;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.prinodex.checkmark.App;
import com.prinodex.checkmark.R;
import com.prinodex.checkmark.database.daos.TasksDAO;
import com.prinodex.checkmark.database.entities.Task;
import com.prinodex.checkmark.models.TasksListItem;
import com.prinodex.checkmark.utils.Constants;
import com.alraro.smartchat.adapters.TasksAdapter;
import com.alraro.smartchat.database.TasksDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a task, or with a saved task under the "task" extra shows its details: it marks the task
 * viewed and lists its subtasks, which are added, checked, opened and edited from here.
 */
public class AddTaskActivity extends BaseActivity implements TasksAdapter.TaskActionListener {

    Task task;
    TasksDAO tasksDAO;
    TasksAdapter adapter;
    EditText title;
    EditText description;

    @Override
    int getLayout() {
        return R.layout.activity_add_task;
    }

    @Override
    String getTitleText() {
        return task.getId() == 0 ? getString(R.string.new_task) : task.getTitle();
    }

    @Override
    boolean showBackButton() {
        return true;
    }

    @Override
    boolean handledBackButtonPress() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A task with id 0 is new; its parentId says where it is saved.
        task = (Task) getIntent().getSerializableExtra(Constants.EXTRA_TASK);
        if (task == null) {
            task = new Task("", 0);
        }
        super.onCreate(savedInstanceState);

        tasksDAO = TasksDatabase.Companion.getAppDatabase(App.getContext()).tasksDAO();
        title = findViewById(R.id.task_title);
        description = findViewById(R.id.task_description);
        title.setText(task.getTitle());
        description.setText(task.getDescription());

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        if (task.getId() != 0) {
            showDetails();
        }
    }

    /**
     * Stamps the task as viewed, for the Recent section, and lists its subtasks as they change.
     */
    void showDetails() {
        task.setViewedAt(System.currentTimeMillis());
        tasksDAO.update(task);

        adapter = new TasksAdapter(this, this);
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        tasksDAO.getSubtasks(task.getId()).observe(this, new Observer<List<Task>>() {
            @Override
            public void onChanged(@Nullable List<Task> subtasks) {
                List<TasksListItem> items = new ArrayList<>();
                items.add(new TasksListItem(TasksListItem.TYPE.SECTION_SUBTASK));
                if (subtasks != null) {
                    for (Task subtask : subtasks) {
                        items.add(new TasksListItem(subtask));
                    }
                }
                TasksListItem add = new TasksListItem(TasksListItem.TYPE.SECTION_ADD);
                add.title = getString(R.string.add_subtask);
                items.add(add);
                adapter.setData(items);
            }
        });
    }

    /**
     * An empty title saves nothing and shows an error; otherwise a new task is inserted and a
     * saved one updated, and the screen closes.
     */
    void save() {
        String text = title.getText().toString().trim();
        if (text.isEmpty()) {
            title.setError(getString(R.string.error_title_empty));
            return;
        }

        task.setTitle(text);
        task.setDescription(description.getText().toString());
        if (task.getId() == 0) {
            tasksDAO.insert(task);
        } else {
            task.setModifiedAt(System.currentTimeMillis());
            tasksDAO.update(task);
        }
        finish();
    }

    @Override
    public void onCompleteRequested(int position) {
        Task subtask = adapter.getItemAtPosition(position).task;
        subtask.setDone(subtask.getDone() == 1 ? 0 : 1);
        tasksDAO.updateStatus(subtask.getDone(), subtask.getId());
        task.checkIfComplete();
    }

    @Override
    public void onEditRequested(int position) {
        open(EditTaskActivity.class, adapter.getItemAtPosition(position).task);
    }

    @Override
    public void onAddRequested() {
        open(AddTaskActivity.class, new Task("", task.getId()));
    }

    /**
     * A tap on the header or the add row, which hold no task, adds a subtask too.
     */
    @Override
    public void onDetailsRequested(int position) {
        Task subtask = adapter.getItemAtPosition(position).task;
        if (subtask == null) {
            onAddRequested();
        } else {
            open(AddTaskActivity.class, subtask);
        }
    }

    void open(Class<?> screen, Task task) {
        Intent i = new Intent(this, screen);
        i.putExtra(Constants.EXTRA_TASK, task);
        startActivity(i);
    }
}
