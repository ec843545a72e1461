/*
 * Hosts every screen of the app as a fragment in the single fragment_layout container and swaps
 * them in response to calls from those screens. The activity keeps its own reference to the
 * fragment on display, and the back button branches on that fragment's type. From secondary
 * screens, back returns to the main menu. In the game, back first asks for confirmation in a
 * dialog. Every method that changes the screen must also update the tracked fragment, or back will
 * act on a stale screen.
 */
package ru.fenrotia.apps.guessthenumber

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import ru.fenrotia.apps.guessthenumber.fragments.AboutFragment
import ru.fenrotia.apps.guessthenumber.fragments.GameFragment
import ru.fenrotia.apps.guessthenumber.fragments.MainMenuFragment
import ru.fenrotia.apps.guessthenumber.fragments.ResultsFragment
import ru.fenrotia.apps.guessthenumber.fragments.SetNumberFragment
import ru.fenrotia.apps.guessthenumber.fragments.SettingFragment

class MainActivity : AppCompatActivity() {

    /**
     * The fragment last put into the container; onBackPressed reads only this field, never the
     * fragment manager.
     */
    private var mCurrentFragment: Fragment? = null
    private var mGameFragment: GameFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        // On first start the container is empty, so the menu is added rather than replaced. After
        // recreation the fragment manager restores the old fragment itself, so adding again would
        // put a second one in the container.
        if (savedInstanceState == null) {
            mCurrentFragment = MainMenuFragment()
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_layout, mCurrentFragment!!)
                .commit()
        } else {
            // A recreated activity gets its screen back from the fragment manager.
            mCurrentFragment = supportFragmentManager.findFragmentById(R.id.fragment_layout)
        }

        // Screen size converted from pixels to density-independent units and only logged, e.g.
        // 1080 px at density 3.0 gives 360.
        val dm = resources.displayMetrics
        val dpW = dm.widthPixels / dm.density
        val dpH = dm.heightPixels / dm.density

        Log.d("MyTag", "dhW=$dpW dpH=$dpH")
    }

    /**
     * Replaces whatever occupies the container and records the new fragment so back navigation
     * follows it.
     */
    fun setFragment(fragment: Fragment) {
        if(fragment is GameFragment)
            mGameFragment = fragment

        mCurrentFragment = fragment

        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_layout, mCurrentFragment!!)
            .commit()
    }

    /**
     * Builds a fresh GameFragment and shows it in place of the current screen.
     */
    fun setGameFragment() {
        mCurrentFragment = GameFragment()

        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_layout, mCurrentFragment!!)
            .commit()
    }

    fun newGame(){
        setFragment(SetNumberFragment())
    }

    fun mainMenu() {
        setFragment(MainMenuFragment())
    }

    fun about() {
        setFragment(AboutFragment())
    }

    fun settings() {
        setFragment(SettingFragment())
    }

    fun results() {
        setFragment(ResultsFragment())
    }

    /**
     * If the tracked fragment is null or of any other type, such as the main menu, the default
     * back handling runs.
     */
    override fun onBackPressed() {
        if(mCurrentFragment is SetNumberFragment) {
            mainMenu()
        }
        else if(mCurrentFragment is AboutFragment) {
            mainMenu()
        }
        else if(mCurrentFragment is GameFragment) {
            showExitGameDialog()
        }
        else if(mCurrentFragment is SettingFragment) {
            mainMenu()
        }
        else if(mCurrentFragment is ResultsFragment) {
            mainMenu()
        }
        else {
            super.onBackPressed()
        }
    }

    /**
     * Cancel only closes the dialog and leaves the game running; OK closes it and switches to the
     * main menu.
     */
    private fun showExitGameDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.to_main_menu)
            .setNegativeButton(R.string.cancel) {  di, _ ->
                di.dismiss()
            }
            .setPositiveButton(R.string.ok) { di, _ ->
                di.dismiss()
                mainMenu()
            }
            .create()
            .show()
    }

}
