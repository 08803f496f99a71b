/*
 * Lists Employee objects, each row showing a name and a checkbox that both reflect that employee's
 * selected flag. The adapter only reads the flag for display and never writes it;
 * getSelectedEmployees later gathers every employee whose flag is set, in list order. Rows are
 * recycled through a holder in the view's tag, and the list comes from setEmployees.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draveto.auto.business.data.model.Employee;
import com.draveto.auto.R;

import java.util.ArrayList;
import java.util.Iterator;

public class ServiceItemAdapter extends BaseAdapter {

  private ArrayList employees;
  private Context context;

  public ServiceItemAdapter(Context context) {
    this.context = context;
  }

  /**
   * Unlike getSelectedEmployees, this does no null or bounds check on the list.
   */
  public Employee getEmployee(int position) {
    return (Employee) employees.get(position);
  }

  /**
   * Walks the list in order and copies matching references into a new list; with no list set it
   * returns an empty list rather than null.
   */
  public ArrayList getSelectedEmployees() {
    ArrayList ret = new ArrayList();
    if (employees != null) {
      Iterator it = employees.iterator();
      while (it.hasNext()) {
        Employee e = (Employee) it.next();
        if (e.selected) {
          ret.add(e);
        }
      }
    }
    return ret;
  }

  public void setEmployees(ArrayList employees) {
    this.employees = employees;
  }

  @Override
  public int getCount() {
    return (employees != null) ? employees.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return employees.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids are plain positions, so they change if the list is reordered.
    return position;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    EmployeeViewHolder tag;
    if (view == null) {
      view = LayoutInflater.from(context).inflate(R.layout.item_service_item, null);
      tag = new EmployeeViewHolder();
      tag.nameView = (TextView) view.findViewById(R.id.number);
      tag.checkBox = (CheckBox) view.findViewById(R.id.selected);
      view.setTag(tag);
    } else {
      tag = (EmployeeViewHolder) view.getTag();
    }

    Employee e = (Employee) employees.get(position);
    tag.employee = e;

    tag.nameView.setText(e.name);
    // The flag is mirrored onto the name view's selected state as well, so any state-based styling
    // on it tracks the checkbox.
    tag.nameView.setSelected(e.selected);

    tag.checkBox.setChecked(e.selected);
    return view;
  }

  class EmployeeViewHolder {
    Employee employee;
    TextView nameView;
    CheckBox checkBox;
  }

}
