/*
 * Binds each ExamsModel to a row with a title and four icons. Play opens QuizRulesActivity with
 * the whole model, learn goes straight to QuizActivity with the question array in learn mode,
 * rules shows the exam's terms in a dialog, and score opens ScoreWebPage for the exam id. Both
 * quiz intents also carry the member name given to the constructor. The adapter keeps the list it
 * was given rather than a copy.
 */
package com.cynoro.cynoro2.ui.quiz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynoro.cynoro2.R;

import java.util.List;

/**
 * Row count and contents come straight from the list passed in by MainQuizList.
 */
public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

    private List<ExamsModel> mData;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Member name from the server reply, forwarded as "name" to both quiz screens.
     */
    String name;


    // data is passed into the constructor
    MyRecyclerViewAdapter(Context context, List<ExamsModel> data, String name) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.mData = data;
        this.name = name;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params; RecyclerView
        // attaches it itself.
        View view = mInflater.inflate(R.layout.quiz_item_list, parent, false);
        return new ViewHolder(view);
    }

    // binds the data and the click listeners to each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Listeners are set again on every bind, so a recycled row opens the exam it currently
        // shows.
        ExamsModel model = mData.get(position);
        String gameNameStr = model.getTitle();
        holder.title.setText(gameNameStr);
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, QuizRulesActivity.class);
                // learn 0 marks a normal run, against 1 in the learn button; both set "one" to
                // false.
                intent.putExtra("learn", 0);
                intent.putExtra("title", gameNameStr);
                intent.putExtra("qID", model.getId());
                // The whole model object is passed so that QuizRulesActivity has the exam data
                // without loading it again.
                intent.putExtra("obj", model.getModelObject());
                intent.putExtra("name", name);
                intent.putExtra("one", false);
                context.startActivity(intent);
            }
        });
        holder.learn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, QuizActivity.class);
                // The questions and the clock value go straight to QuizActivity, skipping the
                // rules screen.
                intent.putExtra("qs", model.getExams_qs_arr());
                intent.putExtra("learn", 1);
                intent.putExtra("title", model.getTitle());
                intent.putExtra("qID", model.getId());
                intent.putExtra("timer", model.getClock());
                intent.putExtra("name", name);
                intent.putExtra("one", false);
                context.startActivity(intent);
            }
        });
        holder.rules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "Ok" button has no listener, so it only closes the dialog.
                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        // set title
                        .setTitle("Rules")
                        // Set message
                        .setMessage(model.getTerms())
                        // Positive button
                        .setPositiveButton("Ok", null)
                        .create();
                alertDialog.getWindow();
                alertDialog.show();
            }
        });
        holder.score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertScoreList(model.getId());
            }
        });
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * Looks up the title and the four icons once per row view, so binding does not search the
     * layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView play, learn, rules, score;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.gameName);
            play = itemView.findViewById(R.id.play);
            learn = itemView.findViewById(R.id.learn);
            rules = itemView.findViewById(R.id.rules);
            score = itemView.findViewById(R.id.score);
        }
    }

    /**
     * Opens the score page for one exam, identified by the "examID" extra.
     */
    void alertScoreList(String id){
        Intent intent = new Intent(this.context, ScoreWebPage.class);
        intent.putExtra("examID", id);
        context.startActivity(intent);
    }
}
