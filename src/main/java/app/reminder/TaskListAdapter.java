/*
 * Adapts a list of task records to rows showing name, executor and due time, reusing row views
 * through a ViewHolder kept in each view's tag. setTasks stores the caller's list without copying
 * it, so the caller must call notifyDataSetChanged afterwards.
 */
package app.reminder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import model.ModifyRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import com.draveto.auto.R;

public class TaskListAdapter extends BaseAdapter {

    private Context context;

    /**
     * Raw list whose items are cast to ModifyRequest. It is null until setTasks is called, and
     * getCount reports that as zero rows.
     */
    private ArrayList tasks = null;

    public TaskListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null when no list is set or pos is at or past the end, so click handlers can ignore
     * stale positions.
     */
    public ModifyRequest getTaskAt(int pos) {
        if (tasks == null) return null;
        if (pos >= tasks.size()) return null;
        return (ModifyRequest) tasks.get(pos);
    }

    public void setTasks(ArrayList tasks) {
        this.tasks = tasks;
    }

    @Override
    public int getCount() {
        return (tasks == null) ? 0 : tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The task guid serves as the row id.
        ModifyRequest entity = (ModifyRequest) tasks.get(position);
        return entity.guid;
    }

    @Override
    public View getView(int pos, View contentView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view. Otherwise the holder is read
        // back from the tag.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.item_task_list, null);

            holder = new ViewHolder();
            holder.titleView = contentView.findViewById(R.id.name);
            holder.timeView = contentView.findViewById(R.id.tips_timestamp);
            holder.employeeView = contentView.findViewById(R.id.implement_employee);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        ModifyRequest task = (ModifyRequest) tasks.get(pos);
        holder.task = task;
        holder.titleView.setText(task.name);
        holder.employeeView.setText(task.implementEmployee);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // tipsTimestamp is in seconds, hence the multiply by 1000 before formatting.
        holder.timeView.setText(dateFormat.format(task.tipsTimestamp * 1000L));

        return contentView;
    }

    class ViewHolder {
        TextView titleView;
        TextView timeView;
        TextView employeeView;

        ModifyRequest task;
    }
}
