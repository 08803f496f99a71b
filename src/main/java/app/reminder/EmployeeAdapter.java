package app.reminder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.Employee;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.SelectableAdapter;

import java.util.Collection;
import java.util.List;

/**
 * Employee list with single or multiple selection. The shared selection collection decides both
 * the checkbox state and the count passed to the listener.
 */
public class EmployeeAdapter extends SelectableAdapter {
    private boolean multiSelect;

    private OnSelectionChangedListener mSelectionListener;

    public EmployeeAdapter(Context context, List<Employee> data) {
        super(context, data, R.layout.item_employee);
    }

    public void setMultiSelect(boolean value) {
        multiSelect = value;
        notifyDataSetChanged();
    }

    @Override
    public void convert(BaseViewHolder vh, Object item, int position) {
        bindEmployee(vh, (Employee) item, position);
    }

    @Override
    public void onItemClick2(RecyclerView rv, BaseViewHolder view, int position) {
        super.onItemClick2(rv, view, position);

        CheckBox checkBox = (CheckBox) view.findView(R.id.checkbox);
        Employee employee = (Employee)getItem2(position);
        boolean checked = selected.contains(employee);
        // The shared selection decides whether this tap deselects or selects; in
        // single-select mode a new pick clears the previous one first.
        if (checked) {
            selected.remove(employee);
            employee.selected = false;
        } else {
            if (!multiSelect) {
                selected.clear();
            }
            selected.add(employee);
            employee.selected = true;
        }
        // In single-select mode every row is rebound so the row that was unselected and the
        // tapped row both reflect the selection.
        checkBox.setChecked(!checked);
        if (!multiSelect) {
            notifyDataSetChanged();
        }

        if (mSelectionListener != null) {
            mSelectionListener.onSelectionChanged(employee, selected.size());
        }
    }

    @Override
    public void setSelected(Collection collection) {
        super.setSelected(collection);
        if (mSelectionListener != null) {
            // A null item signals a bulk replacement rather than a single toggle.
            mSelectionListener.onSelectionChanged(null, selected.size());
        }
    }

    public void bindEmployee(BaseViewHolder vh, Employee item, int position) {
        vh.setText2(R.id.name, item.name);
        CheckBox checkBox = (CheckBox) vh.findView(R.id.checkbox);
        boolean checked = selected.contains(item);
        checkBox.setChecked(checked);
        // In single-select mode only the chosen row shows a checkbox; in multi-select mode every
        // row does.
        if (!multiSelect && !checked) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
        }
    }

    public void setSelectionListener(OnSelectionChangedListener listener) {
        this.mSelectionListener = listener;
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(Employee item, int numSelected);
    }
}
