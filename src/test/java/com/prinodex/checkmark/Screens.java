package com.prinodex.checkmark;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alraro.smartchat.adapters.TasksAdapter;
import com.alraro.smartchat.database.TasksDatabase;
import com.prinodex.checkmark.activities.BaseActivity;
import com.prinodex.checkmark.activities.TasksListActivity;
import com.prinodex.checkmark.database.daos.TasksDAO;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts screens as Android does and waits for the LiveData that Room delivers from
 * its background thread.
 */
public class Screens {

    public static TasksListActivity startList() {
        TasksListActivity activity = Robolectric.buildActivity(TasksListActivity.class).setup().get();
        waitFor(() -> rows(activity).size() > 1);
        return activity;
    }

    /** Builds the screen that the activity last started, from the intent it started it with. */
    public static <T extends BaseActivity> T next(BaseActivity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("started " + intent.getComponent());
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Idles the main looper until the condition holds, for five seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static TasksDAO dao() {
        return TasksDatabase.Companion.getAppDatabase(App.getContext()).tasksDAO();
    }

    public static String text(int id) {
        return App.getContext().getString(id);
    }

    public static RecyclerView list(BaseActivity activity) {
        return activity.findViewById(R.id.list);
    }

    /** The text of each row of the screen's list, in order. */
    public static List<String> rows(BaseActivity activity) {
        TasksAdapter adapter = (TasksAdapter) list(activity).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            rows.add(adapter.getItemAtPosition(i).getTaskTitle());
        }
        return rows;
    }

    /** The shown row whose text is the given one, scrolled into view once the list has it. */
    public static View row(BaseActivity activity, String text) {
        RecyclerView list = list(activity);
        View[] row = new View[1];
        waitFor(() -> {
            int position = rows(activity).indexOf(text);
            list.scrollToPosition(position);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            row[0] = holder == null ? null : holder.itemView;
            return row[0] != null && text.equals(((TextView) row[0].findViewById(R.id.title)).getText().toString());
        });
        return row[0];
    }
}
