/*
 * Splits a list of FinanceFlowItem into income and expense views, chosen by a radio-button id, and
 * caches each split after its first request.
 */
package finance2;

import com.draveto.auto.R;
import com.draveto.auto.model.FinanceFlowItem;

import java.util.ArrayList;

public class FlowItemFilter {
    ArrayList incomeItems;
    ArrayList expenseItems;
    ArrayList items;

    public FlowItemFilter(ArrayList items) {
        this.items = items;
    }

    /**
     * An unknown id returns the whole list, as rb_all does.
     */
    public ArrayList getFilteredItems(int type) {
        if (type == R.id.rb_all) {
            return items;
        } else if (type == R.id.rb_income) {
            // Built once and reused. Later changes to items do not appear here.
            if (incomeItems == null) {
                incomeItems = new ArrayList<>();
                for (FinanceFlowItem item : (ArrayList<FinanceFlowItem>) items) {
                    // Zero counts as income. For example, prices 5, 0 and -3 give income [5, 0]
                    // and expense [-3].
                    if (item.price >= 0) {
                        incomeItems.add(item);
                    }
                }
            }
            return incomeItems;
        } else if (type == R.id.rb_expense) {
            if (expenseItems == null) {
                expenseItems = new ArrayList<>();
                for (FinanceFlowItem item : (ArrayList<FinanceFlowItem>) items) {
                    if (item.price < 0) {
                        expenseItems.add(item);
                    }
                }
            }
            return expenseItems;
        }

        return items;
    }
}
