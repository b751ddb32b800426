/*
 * Shows a list of attendance days, one row per AttHistoryModel, and lets the user edit unsubmitted
 * days in place. Each bound row shows a weekday label and the date, plus a subtitle that depends
 * on the day's status code. Tapping a row opens an edit panel with chained start and end time
 * pickers, five status radio buttons, a note field and an "other" text field. Every edit writes
 * straight into the model object. Only the save icon reports the day, as a DayModel, to the
 * AttendanceHistoryInterface listener along with the year and month.
 */
package com.cynoro.cynoro2.ui.attendance;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cynoro.cynoro2.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AttHistoryAdapter extends RecyclerView.Adapter<AttHistoryAdapter.Holder> {
    /**
     * The caller's list object itself, not a copy, so row models changed here are the same objects
     * the caller holds.
     */
    private List<AttHistoryModel> items;
    private Context context;
    /**
     * Receives save requests from the save icon in onBindViewHolder.
     */
    private AttendanceHistoryInterface listener;

    AttHistoryAdapter(List<AttHistoryModel> items, Context context, AttendanceHistoryInterface listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;

    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.att_history_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // The model is read through the holder's adapter position. Every listener below captures
        // this model, so edits made through those listeners go to the object for this row.
        final AttHistoryModel model = this.items.get(holder.getAdapterPosition());
        String result = "";
        // Both indicator states are reset before the submitted check. Without this, a rebound
        // holder could keep the grey tint and hidden second icon from an earlier bind.
        holder.indImg1.setColorFilter(context.getResources().getColor(R.color.att_sub_title_color));
        holder.indImg2.setVisibility(View.VISIBLE);
        if (model.getSubmitted() == 1) {
            holder.indImg1.setColorFilter(Color.GRAY);
            holder.indImg2.setVisibility(View.GONE);
        }
        // Only the date fields are set, so the instance keeps the current time of day. Just
        // DAY_OF_WEEK is read from it. The model month is 1-based, which is why it appears
        // unchanged in dateText and is reduced by one for Calendar.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, model.getYear());
        calendar.set(Calendar.MONTH, model.getMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, model.getDay());
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        String dayName = "";

        // Maps Calendar's weekday constants to Hebrew labels. Any other value leaves dayName
        // empty.
        switch (day) {
            case Calendar.SUNDAY:
                dayName = "יום א'";
                break;
            case Calendar.MONDAY:
                dayName = "יום ב'";
                break;
            case Calendar.TUESDAY:
                dayName = "יום ג'";
                break;
            case Calendar.WEDNESDAY:
                dayName = "יום ד'";
                break;
            case Calendar.THURSDAY:
                dayName = "יום ה'";
                break;
            case Calendar.FRIDAY:
                dayName = "יום ו'";
                break;
            case Calendar.SATURDAY:
                dayName = "יום ש'";
                break;
        }
        String dateText = model.getDay() + "/" + model.getMonth() + "/" + model.getYear();

        holder.title.setText(dayName + " " + dateText);
        StringBuilder subTitle = new StringBuilder();

        // Status 0 is a work day and gets the hour range with its total. The remaining codes are
        // matched against SpecialDay values. A status matching none of them leaves the subtitle
        // empty.
        if (model.getStatus() == 0) {
            result = sumResultTime(model.getStartTime(), model.getEndTime());
            subTitle.append("שעות").append(" ").append(model.getStartTime()).append("-").append(model.getEndTime()).append(result);
        } else if (model.getStatus() == SpecialDay.Other.getIntValue()) {
            subTitle.append(SpecialDay.Other.toString()).append(" ").append(model.getOther());
        } else if (model.getStatus() == SpecialDay.DayOff.getIntValue()) {
            subTitle.append(SpecialDay.DayOff.toString());
        } else if (model.getStatus() == SpecialDay.SickDay.getIntValue()) {
            subTitle.append(SpecialDay.SickDay.toString());
        } else if (model.getStatus() == SpecialDay.ChildSickDay.getIntValue()) {
            subTitle.append(SpecialDay.ChildSickDay.toString());
        }

        holder.subTitle.setText(subTitle.toString());

        // result is still "" here unless status is 0. So the total is only appended for work days,
        // even though the time range is always shown.
        holder.editTimeTV.setText(("כניסה: " + model.getStartTime() + " יציאה: " + model.getEndTime() + result));
        // The start picker opens first, and the end picker opens only after a start time is
        // chosen. An edit therefore always updates the start before the end. A non-empty stored
        // time must begin with "HH:mm" separated by colons for the parsing below.
        holder.editTimeImg.setOnClickListener(view -> {
            int hour1 = 0;
            int min1 = 0;
            // An empty start time seeds the picker with the current clock time.
            if (model.getStartTime().isEmpty()) {
                Calendar now = Calendar.getInstance();
                hour1 = now.get(Calendar.HOUR_OF_DAY); // Current hour
                min1 = now.get(Calendar.MINUTE); // Current minute
            } else {
                String[] s = model.getStartTime().split(":");
                hour1 = Integer.parseInt(s[0]);
                min1 = Integer.parseInt(s[1]);
            }
            TimePickerDialog timePickerDialog = new TimePickerDialog(context, (view1, hourOfDay, minute) ->
            {
                // Seconds are fixed at ":00" so the stored value matches the "HH:mm:ss" pattern
                // that sumResultTime parses.
                model.setStartTime(numToStr(hourOfDay) + ":" + numToStr(minute) + ":00");


                // The total is recomputed with the new start and the old end. If the end is still
                // empty, parsing fails and the total text is blank.
                String resultS = sumResultTime(model.getStartTime(), model.getEndTime());
                holder.editTimeTV.setText("כניסה: " + model.getStartTime() + " " + "יציאה: " + model.getEndTime() + resultS);

                int hour = 0, min = 0;
                if (model.getEndTime().isEmpty()) {
                    Calendar now = Calendar.getInstance();
                    hour = now.get(Calendar.HOUR_OF_DAY); // Current hour
                    min = now.get(Calendar.MINUTE); // Current minute
                } else {
                    String[] s = model.getEndTime().split(":");
                    hour = Integer.parseInt(s[0]);
                    min = Integer.parseInt(s[1]);
                }

                TimePickerDialog timePickerDialog1 = new TimePickerDialog(context, (view2, hourOfDay1, minute1) ->
                {
                    model.setEndTime(numToStr(hourOfDay1) + ":" + numToStr(minute1) + ":00");
                    String resultSS = sumResultTime(model.getStartTime(), model.getEndTime());
                    holder.editTimeTV.setText("כניסה: " + model.getStartTime() + " " + "יציאה: " + model.getEndTime() + resultSS);
                }, hour, min, true);
                //Yes 24 hour time
                timePickerDialog1.setMessage("בחר שעת יציאה");
                timePickerDialog1.show();
            }, hour1, min1, true);
            //Yes 24 hour time
            timePickerDialog.setMessage("בחר שעת כניסה");
            timePickerDialog.show();
        });
        // The edit fields are filled from the model on every bind, and the panel always starts
        // collapsed.
        holder.otherText.setText(model.getOther());
        holder.editNoteET.setText(model.getNote());
        holder.editCL.setVisibility(View.GONE);
        // Submitted days cannot be expanded; a tap forces the panel closed. Other rows toggle the
        // panel open and closed.
        holder.itemCL.setOnClickListener(view -> {
            if (model.getSubmitted() == 1) {
                holder.editCL.setVisibility(View.GONE);
                return;
            }
            if (holder.editCL.getVisibility() == View.VISIBLE)
                holder.editCL.setVisibility(View.GONE);
            else holder.editCL.setVisibility(View.VISIBLE);
        });

        // Status clicks only change the radio buttons and model.status. The subtitle is not
        // rebuilt until the row is bound again.
        setItemChecked(model.getStatus(), holder);
        holder.work.setOnClickListener(view -> {
            checkItemClicked(holder.work.getId(), holder);
            model.setStatus(0);
        });
        holder.dayOff.setOnClickListener(view -> {
            checkItemClicked(holder.dayOff.getId(), holder);
            model.setStatus(1);
        });
        holder.sickday.setOnClickListener(view -> {
            checkItemClicked(holder.sickday.getId(), holder);
            model.setStatus(2);
        });
        holder.childSick.setOnClickListener(view -> {
            checkItemClicked(holder.childSick.getId(), holder);
            model.setStatus(3);
        });
        holder.other.setOnClickListener(view -> {
            checkItemClicked(holder.other.getId(), holder);
            model.setStatus(4);
        });
        // Note and other text are copied from their fields only at save time. Text typed without
        // saving stays out of the model.
        holder.saveImg.setOnClickListener(view -> {
            model.setNote(holder.editNoteET.getText().toString());
            model.setOther(holder.otherText.getText().toString());

            // The DayModel is built from the model's JSON object after the setters above, so it
            // reflects every edit made in this row.
            DayModel d = new DayModel(model.getDayJsObj());
            listener.saveActionGetMonth(d, model.getYear(), model.getMonth());
        });
    }

    /**
     * Returns " סה״כ HH:mm" for the time between start and end, or "" when either string fails to
     * parse, for example when it is empty.
     */
    private String sumResultTime(String startTime, String endTime) {
        String result1 = "";
        try {
            // Times are stored in 24-hour form
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");

            Date date1 = simpleDateFormat.parse(endTime);
            Date date2 = simpleDateFormat.parse(startTime);

            // Both times parse against the same base day, so the difference is end minus start in
            // milliseconds. For example, 08:30:00 to 17:15:00 gives 31,500,000 ms, which is 8 h 45
            // min and becomes " סה״כ 08:45". An end before the start ends on the next day.
            long difference = date1.getTime() - date2.getTime();
            if (difference < 0) difference += 24 * 60 * 60 * 1000;
            // Integer division drops partial hours. Overnight example: 22:00:00 to 06:00:00 gives
            // -57,600,000 ms, plus 86,400,000 is 28,800,000 ms, which is 8 hours and 0 minutes.
            int hours = (int) (difference / (1000 * 60 * 60));
            // Total minutes modulo 60 keeps only the minutes left over after whole hours.
            int min = (int) (difference / (1000 * 60) % 60);

            result1 = numToStr(hours) + ":" + numToStr(min);

            result1 = " סה״כ " + result1;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result1;
    }

    /**
     * Pads single digits to two characters, so 7 becomes "07" and 12 stays "12".
     */
    private String numToStr(int sumNum) {
        return sumNum < 10 ? "0" + sumNum : sumNum + "";
    }

    /**
     * Translates a radio button id into the same status codes 0 to 4 that the click listeners
     * store in the model. An unknown id changes nothing.
     */
    void checkItemClicked(int radioBtID, Holder holder) {
        switch (radioBtID) {
            case R.id.workRB:
                setItemChecked(0, holder);
                break;
            case R.id.dayoffRB:
                setItemChecked(1, holder);
                break;
            case R.id.sickDayRB:
                setItemChecked(2, holder);
                break;
            case R.id.childSickRB:
                setItemChecked(3, holder);
                break;
            case R.id.otherRB:
                setItemChecked(4, holder);
                break;
        }
    }

    /**
     * Sets all five buttons explicitly so exactly one is checked for codes 0 to 4. Any other
     * status leaves the buttons as they were.
     */
    void setItemChecked(int status, Holder holder) {
        switch (status) {
            case 0:
                holder.work.setChecked(true);
                holder.dayOff.setChecked(false);
                holder.sickday.setChecked(false);
                holder.childSick.setChecked(false);
                holder.other.setChecked(false);
                break;
            case 1:
                holder.work.setChecked(false);
                holder.dayOff.setChecked(true);
                holder.sickday.setChecked(false);
                holder.childSick.setChecked(false);
                holder.other.setChecked(false);
                break;
            case 2:
                holder.work.setChecked(false);
                holder.dayOff.setChecked(false);
                holder.sickday.setChecked(true);
                holder.childSick.setChecked(false);
                holder.other.setChecked(false);
                break;
            case 3:
                holder.work.setChecked(false);
                holder.dayOff.setChecked(false);
                holder.sickday.setChecked(false);
                holder.childSick.setChecked(true);
                holder.other.setChecked(false);
                break;
            case 4:
                holder.work.setChecked(false);
                holder.dayOff.setChecked(false);
                holder.sickday.setChecked(false);
                holder.childSick.setChecked(false);
                holder.other.setChecked(true);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Caches the row's views, looked up once when onCreateViewHolder inflates att_history_item.
     */
    static class Holder extends RecyclerView.ViewHolder {
        ImageView indImg1;
        ImageView indImg2;
        ConstraintLayout itemCL;
        ConstraintLayout editCL;
        TextView title;
        TextView subTitle;
        ImageView editTimeImg;
        TextView editTimeTV;
        EditText editNoteET;
        ImageView saveImg;
        RadioGroup group1;
        RadioGroup group2;
        RadioButton work;
        RadioButton dayOff;
        RadioButton sickday;
        RadioButton childSick;
        RadioButton other;
        EditText otherText;

        Holder(View v) {
            super(v);
            indImg1 = v.findViewById(R.id.indImg1);
            indImg2 = v.findViewById(R.id.indImg2);
            itemCL = v.findViewById(R.id.itemCL);
            editCL = v.findViewById(R.id.editCL);
            title = v.findViewById(R.id.titleItem);
            subTitle = v.findViewById(R.id.subTitleItem);
            editTimeImg = v.findViewById(R.id.editTimeImg);
            editTimeTV = v.findViewById(R.id.editTimeTV);
            editNoteET = v.findViewById(R.id.editNoteET);
            saveImg = v.findViewById(R.id.saveImgItem);
            group1 = v.findViewById(R.id.group1);
            group2 = v.findViewById(R.id.group2);
            work = v.findViewById(R.id.workRB);
            dayOff = v.findViewById(R.id.dayoffRB);
            sickday = v.findViewById(R.id.sickDayRB);
            childSick = v.findViewById(R.id.childSickRB);
            other = v.findViewById(R.id.otherRB);
            otherText = v.findViewById(R.id.otherTextRB);
        }
    }
}
