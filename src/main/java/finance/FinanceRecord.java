package finance;

import android.os.Parcel;

import com.draveto.auto.model.FinanceFlowItem;

import java.util.ArrayList;

/**
 * One group of finance flow items (all of one pay type, or the "全部" total) with the summed
 * income and expense; the balance is income minus expense.
 */
public class FinanceRecord {
    public String remark;
    public double income;
    public double expense;
    public ArrayList<FinanceFlowItem> items = new ArrayList<>();

    /**
     * Income 500.0 and expense 320.5 give 179.5; the result is negative when expense exceeds
     * income.
     */
    public double getBalance() {
        return income - expense;
    }

    public void saveToParcel(Parcel dest) {
        dest.writeString(remark);
        dest.writeDouble(income);
        dest.writeDouble(expense);
        // The count precedes the items so a reader knows how many to read. Remark, income,
        // expense, count, items must stay in this order for the reader.
        dest.writeInt(items.size());
        for (FinanceFlowItem item : items) {
            item.writeToParcel(dest);
        }
    }
}
