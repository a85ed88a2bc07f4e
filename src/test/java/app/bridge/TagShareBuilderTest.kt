package app.bridge

import android.content.ClipboardManager
import app.model.Countable
import app.model.Hashtag
import com.welrino.tags_for_promo.AppHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The copied text's form: the config's label first, its fixed tag once, each tag once; nothing to copy clears. */
@RunWith(RobolectricTestRunner::class)
class TagShareBuilderTest {

    @Before
    fun installProviders() = AppHarness.installProviders()

    private class Config(private val enabled: Boolean, private val text: String?, private val tag: Hashtag?) : Countable {
        override fun isEnabled() = enabled
        override fun getCount() = 30
        override fun getPriority() = 30
        override fun getLabel() = text
        override fun getImage() = tag
    }

    private fun clip() = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)!!
        .primaryClip?.getItemAt(0)?.text?.toString()

    @Test
    fun theConfigLabelsTheCopyAndItsFixedTagIsCopiedOnce() {
        val fixed = Hashtag("#promo", 0L)
        val tags = listOf(Hashtag("#a", 0L), fixed, Hashtag("#b", 0L), Hashtag("#a", 0L))
        TagShareBuilder().setTags(tags, Config(true, "@me", fixed)) {}
        val text = clip()!!
        assertEquals("@me ", text.substring(0, 4))
        assertEquals(listOf("#a", "#b", "#promo"), text.substring(4).split(" ").sorted())

        // A config that is off adds neither its label nor its fixed tag, which the list then loses too.
        TagShareBuilder().setTags(tags, Config(false, "@me", fixed)) { it.add(Hashtag("#c", 0L)) }
        assertEquals(listOf("#a", "#b", "#c"), clip()!!.split(" ").sorted())

        // Nothing to copy clears the clipboard.
        TagShareBuilder().setTags(emptyList(), Config(true, "@me", fixed)) {}
        assertNull(clip())
    }
}
