/*
 * Tests that the car accident form, opened from its portal link, refuses to share until every
 * required field is filled. Once all are filled, it sends the other driver's details as text.
 */
package com.cynoro.cynoro2.webscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.TestSupport;
import com.cynoro.cynoro2.ui.car_accident.CarAccidentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarAccidentTest {

    @Test
    public void sharesTheOtherDriversDetailsOnlyWhenAllRequiredAreFilled() {
        // The screen is built from the intent that opening the car_accident link starts.
        CarAccidentActivity report = Robolectric.buildActivity(CarAccidentActivity.class,
                TestSupport.openLink("https://dclub.example/car_accident")).setup().get();
        // The two arrays are parallel, and the insurance field is left out on purpose.
        int[] fields = {R.id.nameET, R.id.idET, R.id.phoneET, R.id.carNumberET, R.id.notesET};
        String[] values = {"משה ישראלי", "123456782", "0501112222", "12-345-67", "פגיעה בפגוש"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) report.findViewById(fields[i])).setText(values[i]);
        }
        report.findViewById(R.id.shareBtn).performClick();
        // With insurance empty, no share is started and the insurance field shows an error.
        assertNull(shadowOf(report).getNextStartedActivity());
        assertNotNull(((EditText) report.findViewById(R.id.insuranceET)).getError());

        ((EditText) report.findViewById(R.id.insuranceET)).setText("הראל");
        report.findViewById(R.id.shareBtn).performClick();
        // The started intent wraps the ACTION_SEND intent in EXTRA_INTENT, as a chooser does.
        Intent send = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is a header line, then one labelled line per field, with insurance placed
        // before the notes.
        assertEquals("פרטי הנהג המעורב בתאונה\nשם הנהג: משה ישראלי\nתעודת זהות: 123456782\nטלפון: 0501112222\n"
                + "מספר רכב: 12-345-67\nחברת ביטוח: הראל\nהערות: פגיעה בפגוש", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
