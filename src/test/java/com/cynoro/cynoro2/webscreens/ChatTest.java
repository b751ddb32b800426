/*
 * Drives the chat screen, opened from a room link, under Robolectric. It waits for the room's
 * messages to load, then checks two things: a blank message is refused with a toast, and a real
 * one is appended as the signed-in member's line and the input box is cleared.
 */
package com.cynoro.cynoro2.webscreens;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.TestSupport;
import com.cynoro.cynoro2.ui.chat.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void roomShowsItsMessagesAndSendsANonEmptyOne() {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                TestSupport.openLink("https://dclub.example/chat/events/301/110002/5502/12")).setup().get();
        ListAdapter messages = ((ListView) chat.findViewById(R.id.chatList)).getAdapter();
        // Messages load asynchronously, so the test polls until at least two are in the adapter
        // before reading them.
        TestSupport.waitFor(() -> messages.getCount() >= 2);
        // The count before sending is kept so the new message can be checked at the next index,
        // count, once the adapter has grown by exactly one.
        int count = messages.getCount();
        assertEquals("דנה לוי: ברוכים הבאים לערב הפתיחה", messages.getItem(0));

        EditText box = chat.findViewById(R.id.messageET);
        // Spaces alone count as empty, so this click must only raise the toast and add nothing.
        box.setText("   ");
        chat.findViewById(R.id.sendBtn).performClick();
        assertEquals("לא ניתן לשלוח הודעה ריקה", ShadowToast.getTextOfLatestToast());

        box.setText("אגיע בשמונה");
        chat.findViewById(R.id.sendBtn).performClick();
        TestSupport.waitFor(() -> messages.getCount() == count + 1);
        assertEquals("יוסי כהן: אגיע בשמונה", messages.getItem(count));
        assertEquals("", box.getText().toString());
    }
}
