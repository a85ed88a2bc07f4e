package p0

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.MutableCreationExtras
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class InitializerFactoryTest {
    class Model(val name: String) : ViewModel()
    class Other : ViewModel()

    @Test
    fun theLastInitializerForAClassMakesTheModel() {
        val builder = c_2()
        builder.a(Model::class) { Model("first") }
        builder.a(Model::class) { Model("last") }
        val model = builder.b().create(Model::class.java, MutableCreationExtras())
        assertEquals("last", model.name)
    }

    @Test(expected = IllegalArgumentException::class)
    fun aClassWithoutInitializerIsRejected() {
        val builder = c_2()
        builder.a(Model::class) { Model("only") }
        builder.b().create(Other::class.java, MutableCreationExtras())
    }

    @Test
    fun laterAdditionsDoNotChangeABuiltFactory() {
        val builder = c_2()
        val model = Model("kept")
        builder.a(Model::class) { model }
        val factory = builder.b()
        builder.a(Model::class) { Model("later") }
        assertSame(model, factory.create(Model::class.java, MutableCreationExtras()))
    }
}
