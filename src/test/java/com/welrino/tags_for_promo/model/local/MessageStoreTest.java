/*
 * Saves a Message through ActiveAndroid, finds it again by its text, and checks it is gone after
 * delete. The database is set up with only the Message model.
 */
package com.welrino.tags_for_promo.model.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {

    @Test
    public void savedMessageIsFoundByItsTextAndGoneAfterDelete() {
        ActiveAndroid.initialize(new Configuration.Builder(RuntimeEnvironment.getApplication())
                .addModelClass(Message.class).create());
        Message message = new Message();
        message.text = "it's #summer";
        // An unsaved model reports an id of -1; save gives it the row id that the query below must
        // match.
        assertEquals(-1, message.getIdValue());
        message.save();

        // The text is bound as a parameter, so its apostrophe needs no quoting in the where
        // clause.
        Message found = new Select().from(Message.class).where("text = ?", "it's #summer").executeSingle();
        assertEquals(message.getIdValue(), found.getIdValue());
        assertEquals("it's #summer", found.text);

        found.delete();
        assertNull(new Select().from(Message.class).where("text = ?", "it's #summer").executeSingle());
    }
}
