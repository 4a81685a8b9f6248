package com.prinodex.checkmark;

import com.prinodex.checkmark.activities.TasksListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, as the launcher does it: App, then TasksListActivity. Prints the title and the
 * rows of the list. Not a test; run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        TasksListActivity activity = Screens.startList();
        Screens.waitFor(() -> Screens.rows(activity).contains(activity.getString(R.string.dashboard_tutorial_title)));
        System.out.println(activity.getSupportActionBar().getTitle());
        for (String row : Screens.rows(activity)) {
            System.out.println(row);
        }
    }
}
