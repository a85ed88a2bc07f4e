/*
 * Tests the factory built by InitializerViewModelFactoryBuilder: when one class gets two
 * initializers, the one added last builds the model; a class with no initializer makes create
 * throw IllegalArgumentException; and a factory that is already built keeps the initializers it
 * had, even if the builder gets more later.
 */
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
        val builder = InitializerViewModelFactoryBuilder()
        builder.addInitializer(Model::class) { Model("first") }
        builder.addInitializer(Model::class) { Model("last") }
        val model = builder.build().create(Model::class.java, MutableCreationExtras())
        assertEquals("last", model.name)
    }

    @Test(expected = IllegalArgumentException::class)
    fun aClassWithoutInitializerIsRejected() {
        val builder = InitializerViewModelFactoryBuilder()
        builder.addInitializer(Model::class) { Model("only") }
        builder.build().create(Other::class.java, MutableCreationExtras())
    }

    @Test
    fun laterAdditionsDoNotChangeABuiltFactory() {
        val builder = InitializerViewModelFactoryBuilder()
        val model = Model("kept")
        builder.addInitializer(Model::class) { model }
        val factory = builder.build()
        builder.addInitializer(Model::class) { Model("later") }
        // assertSame, not equality, proves that the first lambda ran, since only that lambda
        // returns this exact instance.
        assertSame(model, factory.create(Model::class.java, MutableCreationExtras()))
    }
}
