/*
 * Lists the fuel calculations stored as a JSON array under "calculatorArr", newest first, and
 * opens FuelCalculatorActivity for a new one. Each row is the saved date over the text
 * FuelCalculatorActivity.resultText builds from the same object, so the list and the calculator
 * show the numbers the same way.
 */
package com.cynoro.cynoro2.ui.fuel_calculator;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The saved fuel calculations (calculatorArr), newest first, and a button for a new one.
 */
public class CalculatorListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator_list);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        String saved = WebViewActivity.getDefaults("calculatorArr", this);
        try {
            // An empty stored string is read as an empty array. If parsing fails, no more rows are
            // added and the list shows whatever came before the failure.
            JSONArray jsonArray = new JSONArray(saved.isEmpty() ? "[]" : saved);
            // Saves append to the end of the array, so walking it backwards puts the latest
            // calculation at the top.
            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                JSONObject calculation = jsonArray.getJSONObject(i);
                adapter.add(calculation.getString("date") + "\n" + FuelCalculatorActivity.resultText(calculation));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ListView calculatorList = findViewById(R.id.calculatorList);
        calculatorList.setAdapter(adapter);

        findViewById(R.id.newCalcBtn).setOnClickListener(v -> {
            startActivity(new Intent(this, FuelCalculatorActivity.class));
            // This screen finishes here, and the calculator finishes when it saves, so the two
            // screens replace each other rather than stacking up.
            finish();
        });
    }
}
