/*
 * Checks that the bounds store gathers place sizes through chained setPlace calls and publishes
 * one snapshot per apply only when a value changed; an unknown place reads as 0.
 */
package app.layout;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoundsStoreTest {

    @Test
    public void applyPublishesOnlyChangedPlaces() {
        BoundsStore store = new BoundsStore();
        List<Dimens> published = new ArrayList<>();
        store.getLiveData().observeForever(published::add);

        assertEquals(0, store.get("topView"));
        store.setPlace("topView", 40).setPlace("bottomView", 56).apply();
        // The value is the same again, so this apply publishes nothing and the list keeps one
        // snapshot.
        store.setPlace("topView", 40).apply();

        assertEquals(1, published.size());
        assertEquals(40, published.get(0).get("topView"));
        assertEquals(56, published.get(0).get("bottomView"));
    }
}
