/*
 * Launches MainActivity the way Android would and checks that its fragment container holds a
 * MainMenuFragment whose view is a MainMenuView.
 */
package ru.fenrotia.apps.guessthenumber

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.fenrotia.apps.guessthenumber.fragments.MainMenuFragment
import ru.fenrotia.apps.guessthenumber.views.MainMenuView

/**
 * The start: MainActivity launched as Android launches it shows the main menu.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsMainMenu() {
        // setup() drives the activity through create, start and resume, so whatever MainActivity
        // does while starting has run before the lookup.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val screen = activity.supportFragmentManager.findFragmentById(R.id.fragment_layout)
        assertTrue(screen is MainMenuFragment)
        // The is-check above fails first when no fragment was found, so the !! here never throws.
        assertTrue(screen!!.view is MainMenuView)
    }
}
