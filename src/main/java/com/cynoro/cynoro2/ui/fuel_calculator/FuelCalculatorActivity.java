/*
 * Turns kilometres, litres and price per litre into kilometres per litre and total cost, and shows
 * the result. On save it appends the calculation to the "calculatorArr" JSON array in the stored
 * defaults that CalculatorListActivity reads. Both buttons go through calculate, which checks the
 * fields and builds the JSON object. Save then reads the whole array, adds the object at the end,
 * writes it back and replaces this screen with the list.
 */
package com.cynoro.cynoro2.ui.fuel_calculator;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The fuel calculator: kilometres, litres and price per litre give kilometres per litre and the
 * cost. Save appends the calculation to the "calculatorArr" JSON array that WebViewActivity reads.
 */
public class FuelCalculatorActivity extends AppCompatActivity {

    EditText kmET;
    EditText litersET;
    EditText priceET;
    TextView resultTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel_calculator);

        kmET = findViewById(R.id.kmET);
        litersET = findViewById(R.id.litersET);
        priceET = findViewById(R.id.priceET);
        resultTV = findViewById(R.id.resultTV);

        // Calculate only shows the result and drops the returned object, so nothing is stored
        // until save.
        findViewById(R.id.calcBtn).setOnClickListener(v -> calculate());
        findViewById(R.id.saveBtn).setOnClickListener(v -> {
            JSONObject calculation = calculate();
            // calculate has already shown a toast for the bad input, so save just stops here.
            if (calculation == null) {
                return;
            }
            JSONArray jsonArray = new JSONArray();
            String saved = WebViewActivity.getDefaults("calculatorArr", this);
            try {
                if (!saved.isEmpty()) {
                    jsonArray = new JSONArray(saved);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Appended at the end; the list screen reverses the order to show the newest first.
            jsonArray.put(calculation);
            WebViewActivity.setDefaults("calculatorArr", jsonArray.toString(), this);
            startActivity(new Intent(this, CalculatorListActivity.class));
            finish();
        });
    }

    /** Shows the result and returns the calculation with its date, or null when a field is empty or zero. */
    private JSONObject calculate() {
        double km = number(kmET);
        double liters = number(litersET);
        double price = number(priceET);
        // number returns 0 for empty or unparsable text, so this one check rejects blank,
        // non-numeric, zero and negative fields. It also keeps the division by liters away from
        // zero.
        if (km <= 0 || liters <= 0 || price <= 0) {
            Toast.makeText(this, "יש למלא קילומטרים, ליטרים ומחיר לליטר", Toast.LENGTH_LONG).show();
            return null;
        }
        JSONObject calculation = new JSONObject();
        try {
            // Example: 300 km, 20 litres and a price of 7 give km_per_liter 300 / 20 = 15 and cost
            // 20 * 7 = 140. The date is stored as display text, not as a timestamp.
            calculation.put("km", km).put("liters", liters).put("price", price)
                    .put("km_per_liter", km / liters).put("cost", liters * price)
                    .put("date", new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resultTV.setText(resultText(calculation));
        return calculation;
    }

    /**
     * optDouble returns NaN for a missing key, which %.2f prints as NaN. The default locale
     * decides the decimal separator, so 15 shows as 15.00 or 15,00.
     */
    static String resultText(JSONObject calculation) {
        return String.format(Locale.getDefault(), "%.2f ק\"מ לליטר\nעלות: %.2f ₪",
                calculation.optDouble("km_per_liter"), calculation.optDouble("cost"));
    }

    /**
     * Any text parseDouble rejects becomes 0, which calculate treats as a missing field.
     */
    private static double number(EditText field) {
        try {
            return Double.parseDouble(field.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
