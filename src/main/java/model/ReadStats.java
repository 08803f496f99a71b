package model;

import org.json.JSONObject;

/**
 * Open-task counts of /task/api/query_task_count/ ("task_count" object). The index order is the
 * order of the views ActivityCardFragment hands to ViewStatusHelper.refreshStats: to-do tasks,
 * insurance, mechanic, booking, system tips, inspection, invitation.
 */
public class ReadStats {
    /**
     * Array order is the index order of getCount. Reordering moves counts onto other views, and a
     * missing key gives 0.
     */
    public static final String[] KEYS = {"todo_task_count", "insurance_task_count", "mechanic_task_count",
            "book_task_count", "sys_tips_count", "inspection_task_count", "invitation_task_count"};

    private final int[] counts = new int[KEYS.length];

    public void readFromJson(JSONObject obj) {
        for (int i = 0; i < KEYS.length; i++) {
            counts[i] = obj.optInt(KEYS[i]);
        }
    }

    /** 0 for an index past the known counts. */
    public int getCount(int index) {
        // Negative indexes also give 0.
        return index >= 0 && index < counts.length ? counts[index] : 0;
    }

    /**
     * Sum of all seven counts; for example 3, 0, 2, 1, 0, 4, 0 give 10.
     */
    public int getTotalCount() {
        int total = 0;
        for (int c : counts) {
            total += c;
        }
        return total;
    }
}
