/*
 * Builds the main task screen as one sectioned list, fed by four observed DAO queries (all,
 * recent, important, tutorial), and turns swipes and row callbacks into DAO writes or screen
 * launches. populateList seeds tutorial tasks on first run and registers the observers; each
 * emission stores its list in a field and calls updateList, which flattens the four lists plus
 * section markers into allTasks for the adapter. The screen never edits the adapter's data
 * directly: deleting, marking important and completing write to the database, and the rows change
 * only when the observers deliver again. tasksDAO is assigned in populateList, so the swipe and
 * observer code depends on onCreate having run it.
 */
package com.prinodex.checkmark.activities;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.prinodex.checkmark.App;
import com.prinodex.checkmark.R;
import com.prinodex.checkmark.database.daos.TasksDAO;
import com.prinodex.checkmark.database.entities.Task;
import com.prinodex.checkmark.models.TasksListItem;
import com.prinodex.checkmark.utils.Constants;
import com.prinodex.checkmark.utils.SharedPrefs;
import com.prinodex.checkmark.utils.TaskUpdateLock;
import com.alraro.smartchat.adapters.TasksAdapter;
import com.alraro.smartchat.database.TasksDatabase;

import java.util.ArrayList;
import java.util.List;

public class TasksListActivity extends BaseActivity implements TasksAdapter.TaskActionListener {

    TasksListActivity context;
    TasksAdapter adapter;

    /**
     * Overrides of BaseActivity hooks: layout resource, title from the capitalised app name, no
     * back button, and back presses left to default handling.
     */
    @Override
    int getLayout() {
        return R.layout.activity_tasks_list;
    }

    @Override
    String getTitleText() {
        return getString(R.string.app_name_cap);
    }

    @Override
    boolean showBackButton() {
        return false;
    }

    @Override
    boolean handledBackButtonPress() {
        return false;
    }

    RecyclerView list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;
        // The activity is passed as the TaskActionListener, so the adapter's add, complete,
        // details and edit callbacks land in the methods at the end of this class.
        this.adapter = new TasksAdapter(context, this);

        list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);

        // Must run after list is assigned above, because both touch helpers are attached to that
        // RecyclerView.
        setSwipeActions();

        // Runs once per screen: the observers below follow its lifecycle, so a return to the
        // foreground redelivers their data without registering them again.
        populateList();
    }

    /**
     * Reused on every rebuild: cleared and refilled in updateList, then handed to the adapter.
     */
    List<TasksListItem> allTasks = new ArrayList<>();

    /**
     * Each stays null until its query first emits; updateList skips null and empty lists, so a
     * partial list can show before all four have arrived.
     */
    List<Task> recentTasks = null;
    List<Task> importantTasks = null;
    List<Task> otherTasks = null;
    List<Task> tutorialTasks = null;

    TasksDAO tasksDAO;
    /**
     * Seeds the tutorial tasks on first run, then observes the four DAO queries. Each emission
     * stores its list and rebuilds the whole view.
     */
    public void populateList() {
        // Stored in a field because the swipe callbacks delete and update through it.
        tasksDAO = TasksDatabase.Companion.getAppDatabase(App.getContext()).tasksDAO();

        // The flag is saved before the inserts, so the seeding block runs at most once for the
        // stored preferences.
        Boolean tutorial = SharedPrefs.getBoolean(context, "TUTORIAL", false);
        if (!tutorial) {
            SharedPrefs.setBoolean(context, "TUTORIAL", true);

            // The second constructor argument is -1 for these entries; only the two entries under
            // the third one receive a real id.
            Task message = new Task(getString(R.string.dashboard_tutorial_add), -1);
            tasksDAO.insert(message);

            message = new Task(getString(R.string.dashboard_tutorial_edit), -1);
            tasksDAO.insert(message);

            message = new Task(getString(R.string.dashboard_tutorial_sub), -1);
            // The id returned by insert becomes the second argument of the next two tasks,
            // grouping them under this one.
            long parentId = tasksDAO.insert(message);

            message = new Task(getString(R.string.dashboard_tutorial_sub_1), parentId);
            tasksDAO.insert(message);
            message = new Task(getString(R.string.dashboard_tutorial_sub_2), parentId);
            tasksDAO.insert(message);

            message = new Task(getString(R.string.dashboard_tutorial_check), -1);
            tasksDAO.insert(message);

            message = new Task(getString(R.string.dashboard_tutorial_completed), -1);
            // Stored with done set to 1, so this tutorial entry starts out completed.
            message.setDone(1);
            tasksDAO.insert(message);

            message = new Task(getString(R.string.dashboard_tutorial_delete), -1);
            tasksDAO.insert(message);

            message = new Task(getString(R.string.dashboard_tutorial_important), -1);
            tasksDAO.insert(message);
        }

        // All four observers follow the same pattern: replace one list and rebuild everything, so
        // the order in which queries emit does not matter.
        tasksDAO.getAll().observe(context, new Observer<List<Task>>() {
            @Override
            public void onChanged(@Nullable List<Task> tasks) {
                otherTasks = tasks;
                updateList();
            }
        });

        tasksDAO.getRecent().observe(context, new Observer<List<Task>>() {
            @Override
            public void onChanged(@Nullable List<Task> tasks) {
                recentTasks = tasks;
                updateList();
            }
        });

        tasksDAO.getImportant().observe(context, new Observer<List<Task>>() {
            @Override
            public void onChanged(@Nullable List<Task> tasks) {
                importantTasks = tasks;
                updateList();
            }
        });

        tasksDAO.getTutorial().observe(context, new Observer<List<Task>>() {
            @Override
            public void onChanged(@Nullable List<Task> tasks) {
                tutorialTasks = tasks;
                updateList();
            }
        });
    }

    /**
     * Rebuild order: recent header and rows, important header and rows, the always-present add
     * item, the remaining tasks with no header, then tutorial header and rows. Example: 2 recent,
     * 0 important, 3 other, tutorial null gives [RECENT, r1, r2, ADD, o1, o2, o3], 7 items.
     */
    public void updateList() {
        try {
            // getLock can throw InterruptedException; the finally block calls releaseLock on that
            // path too, and the list is then left unchanged.
            TaskUpdateLock.getInstance().getLock();
            allTasks.clear();

            if (recentTasks != null && !recentTasks.isEmpty()) {
                allTasks.add(new TasksListItem(TasksListItem.TYPE.SECTION_RECENT));

                for (Task task : recentTasks) {
                    allTasks.add(new TasksListItem(task));
                }
            }

            if (importantTasks != null && !importantTasks.isEmpty()) {
                allTasks.add(new TasksListItem(TasksListItem.TYPE.SECTION_IMPORTANT));

                for (Task task : importantTasks) {
                    allTasks.add(new TasksListItem(task));
                }
            }

            // Added unconditionally, so allTasks always holds at least one item even when every
            // query is empty.
            allTasks.add(new TasksListItem(TasksListItem.TYPE.SECTION_ADD));

            if (otherTasks != null) {
                for (Task task : otherTasks) {
                    allTasks.add(new TasksListItem(task));
                }
            }

            if (tutorialTasks != null && !tutorialTasks.isEmpty()) {
                allTasks.add(new TasksListItem(TasksListItem.TYPE.SECTION_TUTORIAL));

                for (Task task : tutorialTasks) {
                    allTasks.add(new TasksListItem(task));
                }
            }

            adapter.setData(allTasks);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            TaskUpdateLock.getInstance().releaseLock();
        }
    }

    /**
     * Recomputed on every draw frame; kept as fields only to avoid locals.
     */
    int deleteIconMargin, deleteIconTop, deleteIconBottom, deleteIconLeft, deleteIconRight;
    Paint clearPaint = new Paint();
    ColorDrawable deleteBackground = new ColorDrawable();
    /**
     * Field initializers run at construction, before onCreate, so these resolve through
     * App.getContext() rather than the activity.
     */
    int deleteBackgroundColor = ContextCompat.getColor(App.getContext(), R.color.red_1);
    Drawable deleteIcon = ContextCompat.getDrawable(App.getContext(), R.drawable.delete);
    int deleteIconWidth = deleteIcon.getIntrinsicWidth();
    int deleteIconHeight = deleteIcon.getIntrinsicHeight();

    int importantIconMargin, importantIconTop, importantIconBottom, importantIconLeft, importantIconRight;
    ColorDrawable importantBackground = new ColorDrawable();
    int importantBackgroundColor = ContextCompat.getColor(App.getContext(), R.color.gradient_yellow_1);
    Drawable importantIcon = ContextCompat.getDrawable(App.getContext(), R.drawable.important);
    Drawable importantIconSelected = ContextCompat.getDrawable(App.getContext(), R.drawable.important_selected);
    int importantIconWidth = importantIcon.getIntrinsicWidth();
    int importantIconHeight = importantIcon.getIntrinsicHeight();

    public void setSwipeActions() {
        // CLEAR mode erases the pixels under whatever rectangle is drawn with this paint.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Drag directions 0 and swipe direction LEFT: this helper only handles left swipes; a
        // second helper below handles right swipes on the same list.
        ItemTouchHelper swipeToDeleteTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Returning 0 for headers and the add item blocks swiping them; only ROW_TASK rows
                // carry a task to delete.
                TasksListItem item = adapter.getItemAtPosition(viewHolder.getAdapterPosition());
                if (item.type != TasksListItem.TYPE.ROW_TASK) {
                    return 0;
                }

                return super.getMovementFlags(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                View itemView = viewHolder.itemView;
                int itemHeight = itemView.getBottom() - itemView.getTop();
                // dX back at 0 with no finger down means the swipe was let go and the row has
                // returned, so the revealed strip is erased instead of redrawn.
                boolean isCanceled = dX == 0f && !isCurrentlyActive;

                if (isCanceled) {
                    // On a left swipe dX is negative, so right + dX is the left edge of the
                    // uncovered area.
                    clearCanvas(c, itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                    return;
                }

                deleteBackground.setColor(deleteBackgroundColor);
                // Example: right 1080 and dX -300 give a red rectangle from x 780 to 1080.
                deleteBackground.setBounds((int) (itemView.getRight() + dX), itemView.getTop(), itemView.getRight(), itemView.getBottom());
                deleteBackground.draw(c);

                // Centers the icon vertically: a 160px row and a 48px icon give top + 56.
                deleteIconTop = itemView.getTop() + (itemHeight - deleteIconHeight) / 2;
                deleteIconMargin = getResources().getDimensionPixelSize(R.dimen.margin_medium);
                // Pins the icon to the right edge, inset by margin_medium.
                deleteIconLeft = itemView.getRight() - deleteIconMargin - deleteIconWidth;
                deleteIconRight =  itemView.getRight() - deleteIconMargin;
                deleteIconBottom = deleteIconTop + deleteIconHeight;

                deleteIcon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
                deleteIcon.draw(c);
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            private void clearCanvas(Canvas c, Float left, Float top, Float right, Float bottom) {
                c.drawRect(left, top, right, bottom, clearPaint);
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                // Deletes by id only; the row leaves the screen when the observed queries emit
                // again and updateList rebuilds.
                TasksListItem item = adapter.getItemAtPosition(viewHolder.getAdapterPosition());
                tasksDAO.delete(item.task.getId());
            }
        });

        ItemTouchHelper swipeToImportantTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                TasksListItem item = adapter.getItemAtPosition(viewHolder.getAdapterPosition());
                if (item.type != TasksListItem.TYPE.ROW_TASK) {
                    return 0;
                }

                return super.getMovementFlags(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // The task's current important value chooses the colour and icon drawn under the
                // row.
                TasksListItem item = adapter.getItemAtPosition(viewHolder.getAdapterPosition());
                Task task = item.task;

                View itemView = viewHolder.itemView;
                int itemHeight = itemView.getBottom() - itemView.getTop();
                boolean isCanceled = dX == 0f && !isCurrentlyActive;

                if (isCanceled) {
                    // On a right swipe dX is positive, so left + dX is the right edge of the
                    // uncovered area.
                    clearCanvas(c, (float) itemView.getLeft(), (float) itemView.getTop(), itemView.getLeft() + dX, (float) itemView.getBottom());
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                    return;
                }


                // Already-important tasks get the yellow fill; the others get a transparent fill.
                importantBackground.setColor(task.getImportant() == 1 ? importantBackgroundColor : Color.TRANSPARENT);
                // Example: left 0 and dX 250 give a rectangle from x 0 to 250.
                importantBackground.setBounds(itemView.getLeft(), itemView.getTop(), (int) (itemView.getLeft() + dX), itemView.getBottom());
                importantBackground.draw(c);

                importantIconTop = itemView.getTop() + (itemHeight - importantIconHeight) / 2;
                importantIconMargin = getResources().getDimensionPixelSize(R.dimen.margin_medium);
                importantIconLeft = itemView.getLeft() + importantIconMargin;
                importantIconRight = importantIconLeft + importantIconWidth;
                importantIconBottom = importantIconTop + importantIconHeight;

                // An important task shows importantIcon; any other value shows
                // importantIconSelected.
                if (task.getImportant() == 1) {
                    importantIcon.setBounds(importantIconLeft, importantIconTop, importantIconRight, importantIconBottom);
                    importantIcon.draw(c);
                } else {
                    importantIconSelected.setBounds(importantIconLeft, importantIconTop, importantIconRight, importantIconBottom);
                    importantIconSelected.draw(c);
                }

                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            private void clearCanvas(Canvas c, Float left, Float top, Float right, Float bottom) {
                c.drawRect(left, top, right, bottom, clearPaint);
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                TasksListItem item = adapter.getItemAtPosition(viewHolder.getAdapterPosition());

                // Toggles between 1 and 0; any value other than 1 becomes 1. The modified time is
                // stamped before the whole task is written back with update.
                item.task.setImportant(item.task.getImportant() == 1 ? 0 : 1);
                item.task.setModifiedAt(System.currentTimeMillis());
                tasksDAO.update(item.task);
            }
        });

        // Both helpers act on the same list; their getMovementFlags limit each to its own
        // direction and to task rows.
        swipeToDeleteTouchHelper.attachToRecyclerView(list);
        swipeToImportantTouchHelper.attachToRecyclerView(list);
    }

    @Override
    public void onAddRequested() {
        // Launched with no task extra, unlike onDetailsRequested, which opens the same screen with
        // one.
        Intent i = new Intent(context, AddTaskActivity.class);
        startActivity(i);
    }

    @Override
    public void onCompleteRequested(int position) {
        TasksListItem item = adapter.getItemAtPosition(position);

        // The done value is flipped on the adapter's object first, so the updateStatus call below
        // writes the new value.
        item.task.setDone(item.task.getDone() == 1 ? 0 : 1);

        // This local shadows the tasksDAO field and is fetched from the same database accessor.
        TasksDAO tasksDAO = TasksDatabase.Companion.getAppDatabase(App.getContext()).tasksDAO();

        // Writes only done and id, not the full task, so the modified time is left untouched.
        tasksDAO.updateStatus(item.task.getDone(), item.task.getId());
    }

    @Override
    public void onDetailsRequested(int position) {
        TasksListItem item = adapter.getItemAtPosition(position);
        Intent i = new Intent(context, AddTaskActivity.class);
        // The task travels in the intent under Constants.EXTRA_TASK, so Task must be a type
        // putExtra accepts.
        i.putExtra(Constants.EXTRA_TASK, item.task);
        startActivity(i);
    }

    @Override
    public void onEditRequested(int position) {
        TasksListItem item = adapter.getItemAtPosition(position);
        // Same extra as onDetailsRequested, but opens EditTaskActivity instead.
        Intent i = new Intent(context, EditTaskActivity.class);
        i.putExtra(Constants.EXTRA_TASK, item.task);
        startActivity(i);
    }
}
