/*
 * Lets the user fill a plate prefix from on-screen grids and returns it to the calling activity. A
 * list of PlateSlot objects, one per character text view, records which keypad each slot needs,
 * and selectSlot marks one slot selected and clears the rest. It switches between digitGrid and
 * the pickerPanel that holds the other two grids. Tapping a cell writes its value into the
 * selected slot and advances; after the last slot, or on the finish button, the joined slot texts
 * are returned under extra_default_pre and the activity closes. onAttach must run before
 * onCreateView, because it sets the prefix and creates the adapters that initViews attaches.
 */
package com.draveto.auto.business.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.fragment.BaseFragment;
import app.prefs.PreferenceHelper;

import com.draveto.auto.R;
import com.draveto.auto.main.ui.widget.ActionBar;

import java.util.ArrayList;

public class PlateNumberPickerFragment extends BaseFragment {
    private Context context;
    private Activity activity;

    private LinearLayout pickerPanel;
    private GridView provinceGrid;
    private GridView letterGrid;
    private GridView digitGrid;

    private LetterAdapter provinceAdapter;
    private DigitAdapter letterAdapter;
    private SpecialKeyAdapter digitAdapter;

    /**
     * Default prefix, replaced in onAttach by the intent extra or the stored preference; its
     * characters seed the slots, one per slot.
     */
    private String platePrefix = "皖A";

    /**
     * keypadShown selects digitGrid for the slot. Otherwise provinceShown decides whether the two
     * panel grids are visible or only invisible, which keeps their space. The fourth constructor
     * argument is not stored.
     */
    private class PlateSlot {
        TextView slotView;
        Boolean keypadShown;
        Boolean provinceShown;

        public PlateSlot(TextView t, Boolean digit, Boolean province, Boolean letter) {
            slotView = t;
            keypadShown = digit;
            provinceShown = province;
        }
    }

    /**
     * Entry order fixes both the advance order in moveToNextSlot and the character order in
     * buildPlateNumber.
     */
    private ArrayList slots = new ArrayList();
    private View.OnClickListener slotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectSlot(v);
        }
    };

    /**
     * Matches slots by view id. For the first slot, where keypadShown is true, digitGrid shows and
     * pickerPanel is gone. For the second slot, pickerPanel shows with both of its grids visible.
     */
    private void selectSlot(View v) {
        for (PlateSlot slot : (ArrayList<PlateSlot>) slots) {
            if ((slot.slotView.getId()) == v.getId()) {
                slot.slotView.setSelected(true);
                if(slot.keypadShown) {
                    digitGrid.setVisibility(View.VISIBLE);
                    pickerPanel.setVisibility(View.GONE);
                } else {
                    digitGrid.setVisibility(View.GONE);
                    pickerPanel.setVisibility(View.VISIBLE);

                    provinceGrid.setVisibility(slot.provinceShown ? View.VISIBLE : View.INVISIBLE);
                    letterGrid.setVisibility(slot.provinceShown ? View.VISIBLE : View.INVISIBLE);
                }
            } else {
                slot.slotView.setSelected(false);
            }
        }
    }

    /**
     * Selects the slot after the selected one, or finishes when the last slot is selected. With
     * two slots, a tap while slot 0 is selected moves to slot 1, and a tap while slot 1 is
     * selected returns the result. Does nothing if no slot is selected.
     */
    private void moveToNextSlot() {
        for (int i = 0; i < slots.size(); i++) {
            if (((PlateSlot) slots.get(i)).slotView.isSelected()) {
                if (i != slots.size() -1) {
                    selectSlot(((PlateSlot) slots.get(i+1)).slotView);
                } else {
                    finishSelection();
                }
                return;
            }
        }
    }

    private void returnSelection() {
        Intent data = new Intent();
        data.putExtra("extra_default_pre",
                buildPlateNumber());
        // The result goes back as RESULT_OK under extra_default_pre, the same key that onAttach
        // reads as input.
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_left_right_in, R.anim.slide_left_right_out);
    }

    /**
     * Joins the slot texts in order. Any slot still holding the underscore marker turns the whole
     * result into an empty string instead of a partial prefix.
     */
    private String buildPlateNumber() {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < slots.size(); i++) {
            String c = ((PlateSlot) slots.get(i)).slotView.getText().toString();
            if ("_".equals(c)) {
                return "";
            }
            b.append(c);
        }
        return b.toString();
    }

    private void finishSelection() {
        returnSelection();
    }

    /**
     * Called from onAttach, so the adapters exist before initViews attaches them to the grids.
     */
    private void initAdapters() {
        provinceAdapter = new LetterAdapter(context);
        letterAdapter = new DigitAdapter(context);
        digitAdapter = new SpecialKeyAdapter(context);
    }

    private void initViews(View view) {
        ActionBar actionBar = (ActionBar) view.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                activity.overridePendingTransition(R.anim.slide_left_right_in, R.anim.slide_left_right_out);
            }
        });

        provinceGrid = (GridView) view.findViewById(R.id.type_grid);
        provinceGrid.setAdapter(provinceAdapter);
        provinceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Writes the tapped cell's value into the selected slot and advances; a tap does
                // nothing if no slot is selected.
                for (PlateSlot slot : (ArrayList<PlateSlot>) slots) {
                    if (slot.slotView.isSelected()) {
                        slot.slotView.setText(provinceAdapter.getNumberItem(position).value);
                        moveToNextSlot();
                        return;
                    }
                }
            }
        });

        letterGrid = (GridView) view.findViewById(R.id.package_grid);
        letterGrid.setAdapter(letterAdapter);
        letterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (PlateSlot slot : (ArrayList<PlateSlot>) slots) {
                    if (slot.slotView.isSelected()) {
                        slot.slotView.setText(letterAdapter.getNumberItem(position).value);
                        moveToNextSlot();
                        return;
                    }
                }
            }
        });

        digitGrid = (GridView) view.findViewById(R.id.special_key_grid);
        digitGrid.setAdapter(digitAdapter);
        digitGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (PlateSlot slot : (ArrayList<PlateSlot>) slots) {
                    if (slot.slotView.isSelected()) {
                        slot.slotView.setText(digitAdapter.getNumberItem(position).value);
                        moveToNextSlot();
                        return;
                    }
                }
            }
        });

        pickerPanel = (LinearLayout) view.findViewById(R.id.bottom_layout);

        slots.add(new PlateSlot((TextView) view.findViewById(R.id.num_1), true, false, false));
        slots.add(new PlateSlot((TextView) view.findViewById(R.id.num_2), false, true, false));
        for (int i = 0; i < slots.size(); i++) {
            PlateSlot slot = (PlateSlot) slots.get(i);
            try {
            // Seeds slot i with prefix character i. If the prefix is shorter than the slot list,
            // substring throws and the slot keeps its layout text.
            slot.slotView.setText(platePrefix.substring(i, i+1));
            } catch (Exception e) {
            }
            slot.slotView.setOnClickListener(slotClickListener);
        }
        // Starts on the first slot so that a keypad is visible and taps have a target.
        selectSlot(view.findViewById(R.id.num_1));

        view.findViewById(R.id.finish_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishSelection();
            }
        });
    }

    /* LIFE CYCLE */
    @Override
    public void onAttach(Activity activity1) {
        super.onAttach(activity1);

        activity = activity1;
        // The application context serves the adapters and preference reads, while the activity is
        // kept for returning the result and finishing.
        context = activity1.getApplicationContext();

        Intent intent = activity1.getIntent();
        // Without an intent the method returns here, which skips the prefix lookup and the
        // creation of the adapters.
        if (intent == null) {
            return;
        }

        // An explicit extra takes precedence; otherwise the default_plate_num_pre preference is
        // read, with the current prefix passed as the default argument.
        if (intent.hasExtra("extra_default_pre")) {
            platePrefix = intent.getStringExtra("extra_default_pre");
        } else {
            platePrefix = PreferenceHelper.getString2(context,
                    "default_plate_num_pre", platePrefix);
        }
        initAdapters();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plate_number_picker, container, false);
        initViews(view);
        // mCreated and mShowing come from BaseFragment; if the page is already marked as showing,
        // onShowPage is called now that the view exists.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Marks the view as gone before the base teardown runs.
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();

    }

}
