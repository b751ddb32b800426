/*
 * Drives the fuel calculator under Robolectric. The same calculator link first opens the
 * calculator form and, once a calculation is saved, opens the saved list instead. A save returns
 * whatever activity the calculator started, which the test then builds as the list screen. The two
 * saves test refusal on a zero field, the km-per-liter and cost figures, and newest-first order.
 */
package com.cynoro.cynoro2.webscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.TestSupport;
import com.cynoro.cynoro2.ui.fuel_calculator.CalculatorListActivity;
import com.cynoro.cynoro2.ui.fuel_calculator.FuelCalculatorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FuelCalculatorTest {

    @Test
    public void calculatesSavesAndListsNewestFirst() {
        Intent first = TestSupport.openLink("https://dclub.example/calculator");
        assertEquals(FuelCalculatorActivity.class.getName(), first.getComponent().getClassName());
        FuelCalculatorActivity calc = Robolectric.buildActivity(FuelCalculatorActivity.class, first).setup().get();
        // Zero liters counts as missing: the save is refused, the toast names the three required
        // fields, and no list screen is started, so the returned intent is null.
        Intent list = save(calc, "500", "0", "7");
        assertNull(list);
        assertEquals("יש למלא קילומטרים, ליטרים ומחיר לליטר", ShadowToast.getTextOfLatestToast());
        list = save(calc, "500", "40", "7.5");
        // 500 km / 40 L = 12.50 km per liter, and 40 L × 7.5 = 300.00 for the cost, both with two
        // decimals.
        assertEquals("12.50 ק\"מ לליטר\nעלות: 300.00 ₪", ((TextView) calc.findViewById(R.id.resultTV)).getText().toString());

        CalculatorListActivity saved = Robolectric.buildActivity(CalculatorListActivity.class, list).setup().get();
        saved.findViewById(R.id.newCalcBtn).performClick();
        // The list's new-calculation button starts a fresh calculator, and the intent it started
        // is the one used to build the next calculator.
        calc = Robolectric.buildActivity(FuelCalculatorActivity.class, shadowOf(saved).getNextStartedActivity()).setup().get();
        save(calc, "300", "20", "7");

        // With saved calculations on hand, the same link now resolves to the list screen rather
        // than the calculator.
        Intent again = TestSupport.openLink("https://dclub.example/calculator");
        assertEquals(CalculatorListActivity.class.getName(), again.getComponent().getClassName());
        ListView rows = Robolectric.buildActivity(CalculatorListActivity.class, again).setup().get().findViewById(R.id.calculatorList);
        assertEquals(2, rows.getAdapter().getCount());
        // Newest first, so row 0 is the 300 km save: 300 / 20 = 15.00 km per liter and 20 × 7 =
        // 140.00. Splitting with limit 2 drops the row's first line and keeps the two result lines
        // whole.
        assertEquals("15.00 ק\"מ לליטר\nעלות: 140.00 ₪", rows.getAdapter().getItem(0).toString().split("\n", 2)[1]);
    }

    /**
     * Fills km, liters and price, clicks save, and returns the next activity the calculator
     * started, or null when the save started none.
     */
    private static Intent save(FuelCalculatorActivity calc, String km, String liters, String price) {
        ((EditText) calc.findViewById(R.id.kmET)).setText(km);
        ((EditText) calc.findViewById(R.id.litersET)).setText(liters);
        ((EditText) calc.findViewById(R.id.priceET)).setText(price);
        calc.findViewById(R.id.saveBtn).performClick();
        return shadowOf(calc).getNextStartedActivity();
    }
}
