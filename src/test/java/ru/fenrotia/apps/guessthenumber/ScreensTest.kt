/*
 * Runs each screen of MainActivity under Robolectric by drawing a view onto a Frame and then
 * tapping where a chosen string or bitmap landed, so a view must be drawn before it can be tapped.
 * screen() idles the main looper before every fragment lookup, which lets the activity's pending
 * navigation finish first. startGame builds the game state through Game's static calls and fakes
 * the surface appearing, and endSurface in a finally block ends that surface again. Game and
 * GuessDatabase keep state outside the activity, which is why launch clears GuessDatabase.isInit
 * before each new activity.
 */
package ru.fenrotia.apps.guessthenumber

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCloseGuard
import org.robolectric.shadows.ShadowDialog
import java.util.Collections
import ru.fenrotia.apps.guessthenumber.data.CheckNumber
import ru.fenrotia.apps.guessthenumber.data.Game
import ru.fenrotia.apps.guessthenumber.data.Guesser
import ru.fenrotia.apps.guessthenumber.data.MoveGuess
import ru.fenrotia.apps.guessthenumber.database.GuessDatabase
import ru.fenrotia.apps.guessthenumber.fragments.AboutFragment
import ru.fenrotia.apps.guessthenumber.fragments.GameFragment
import ru.fenrotia.apps.guessthenumber.fragments.MainMenuFragment
import ru.fenrotia.apps.guessthenumber.fragments.ResultsFragment
import ru.fenrotia.apps.guessthenumber.fragments.SetNumberFragment
import ru.fenrotia.apps.guessthenumber.fragments.SettingFragment
import ru.fenrotia.apps.guessthenumber.views.AboutView
import ru.fenrotia.apps.guessthenumber.views.GameView
import ru.fenrotia.apps.guessthenumber.views.MainMenuView
import ru.fenrotia.apps.guessthenumber.views.ResultsView
import ru.fenrotia.apps.guessthenumber.views.SetNumberView
import ru.fenrotia.apps.guessthenumber.views.SettingView

/**
 * Each screen's job, run from MainActivity. A screen is drawn on a Frame, which keeps where each
 * string and bitmap landed, and tapped there with ACTION_DOWN, as a finger would.
 */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    /** A phone-sized canvas that remembers every string and bitmap drawn on it. */
    class Frame : Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
        /**
         * Keeps the draw order, duplicates included, so a table row can be found as a run of
         * consecutive strings.
         */
        val texts = mutableListOf<String>()
        /**
         * Keyed by the drawn String or Bitmap itself; a value drawn twice keeps only its last
         * position, and tap goes there.
         */
        val spots = mutableMapOf<Any, PointF>()

        /**
         * Only this String overload is overridden, so text drawn through any other drawText
         * overload is not recorded.
         */
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            texts += text
            spots[text] = PointF(x, y)
            super.drawText(text, x, y, paint)
        }

        /**
         * The tap point is the centre of the destination rectangle, e.g. dst (100, 200, 180, 280)
         * gives (140, 240).
         */
        override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: RectF, paint: Paint?) {
            spots[bitmap] = PointF(dst.centerX(), dst.centerY())
            super.drawBitmap(bitmap, src, dst, paint)
        }

        /**
         * Sends a single ACTION_DOWN with no matching UP; an item never drawn on this frame fails
         * the test with its name instead of tapping nowhere.
         */
        fun tap(view: View, what: Any) {
            val spot = spots[what] ?: throw AssertionError("$what is not on screen")
            val event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, spot.x, spot.y, 0)
            view.onTouchEvent(event)
            event.recycle()
        }
    }

    /**
     * Kept so aRecreatedActivityKeepsItsScreen can recreate the activity; activity is then
     * replaced with the new instance.
     */
    private lateinit var launched: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    /**
     * A getter, so after recreate it is looked up from the current activity.
     */
    private val painters get() = Painters.getInstance(activity)

    @Before
    fun launch() {
        // GuessDatabase keeps its handle in its companion, which outlives each test's app
        GuessDatabase.isInit = false
        // Must run after isInit is cleared, since the activity may open the database while
        // starting.
        launched = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = launched.get()
    }

    private fun screen(): Fragment {
        // Runs work posted to the main looper, such as fragment transactions, before the lookup;
        // !! fails the test when the container is empty.
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentById(R.id.fragment_layout)!!
    }

    /** Types digits on the keypad, then enter. */
    private fun Frame.enter(view: View, digits: String) {
        // Each digit is tapped by its keypad label, e.g. "059" taps "0", "5", "9" and then the
        // enter bitmap.
        digits.forEach { tap(view, it.toString()) }
        tap(view, painters.inputImg)
    }

    private fun string(id: Int) = activity.getString(id)

    /**
     * Each draw builds a fresh Frame, so its texts and spots hold only this drawing; there is one
     * overload per view type because each view declares its own drawView.
     */
    private fun draw(view: MainMenuView) = Frame().also { view.drawView(it) }
    private fun draw(view: SetNumberView) = Frame().also { view.drawView(it) }
    private fun draw(view: SettingView) = Frame().also { view.drawView(it) }
    private fun draw(view: ResultsView) = Frame().also { view.drawView(it) }
    private fun draw(view: AboutView) = Frame().also { view.drawView(it) }
    /**
     * A delta of 0 draws the current state for tapping; the default SHOW_TIME is what round passes
     * to move past each shown move.
     */
    private fun act(view: GameView, delta: Long = GameView.SHOW_TIME) = Frame().also { view.act(delta, it) }

    private fun menu() = screen().view as MainMenuView

    /** Starts a game as SetNumberView does and gives its view a surface, as Android would. */
    private fun startGame(player: String, opponent: String, difficulty: Int): GameView {
        // The game must exist before setGameFragment, since GameView reads it through
        // Game.getGame.
        Game.newGame(CheckNumber(digits(player)), CheckNumber(digits(opponent)), difficulty)
        activity.setGameFragment()
        val view = screen().view as GameView
        // Calls surfaceCreated on every callback the view registered on Robolectric's fake holder,
        // as Android does when a surface appears.
        shadowOf(view).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(view.holder) }
        return view
    }

    private fun endSurface(view: GameView) =
        shadowOf(view).fakeSurfaceHolder.callbacks.forEach { it.surfaceDestroyed(view.holder) }

    /**
     * Char minus '0' gives the digit, e.g. "1059" becomes [1, 0, 5, 9].
     */
    private fun digits(number: String) = ArrayList(number.map { it - '0' })

    /** One round: the player's guess is shown, then the guesser's answer is shown. */
    private fun round(view: GameView, guess: String) {
        // Draws without advancing time so the keypad positions are current, then enters the guess.
        act(view, 0).enter(view, guess)
        act(view)
        act(view)
    }

    @Test
    fun mainMenuOpensEachScreen() {
        // Two buttons are strings and two are bitmaps, hence Pair<Any, Class<*>>.
        val buttons = listOf<Pair<Any, Class<*>>>(
            string(R.string.new_game) to SetNumberFragment::class.java,
            string(R.string.about) to AboutFragment::class.java,
            painters.settingImg to SettingFragment::class.java,
            painters.resultsImg to ResultsFragment::class.java
        )
        for ((button, opens) in buttons) {
            // The previous pass left another screen open, so the menu is reopened and drawn afresh
            // each time.
            activity.mainMenu()
            draw(menu()).tap(menu(), button)
            assertEquals(opens, screen().javaClass)
        }
    }

    @Test
    fun aTouchBeforeTheFirstFrameIsIgnored() {
        // Touches at (240, 700) before any frame of the screen has been drawn.
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240f, 700f, 0)
        Game.newGame(CheckNumber(digits("1234")), CheckNumber(digits("5678")), Guesser.EASY)
        // Game.newGame runs first so the game screen has a game to show; each screen must keep the
        // same fragment and record no move.
        val screens = listOf(activity::mainMenu, activity::newGame, activity::setGameFragment, activity::settings)
        for (open in screens) {
            open()
            val shown = screen()
            shown.view!!.onTouchEvent(down)
            // Identity comparison: the very same fragment instance is still shown.
            assertTrue(screen() === shown)
        }
        assertEquals(0, Game.getGame().movesPlayer.size)
        down.recycle()
    }

    @Test
    fun setNumberTakesFourDistinctDigitsAndStartsTheGame() {
        // Stored before the game starts so the last assertion shows SetNumberView hands the stored
        // difficulty to the game.
        QueryPreference.setDifficulty(activity, Guesser.HARD)
        draw(menu()).tap(menu(), string(R.string.new_game))
        val view = screen().view as SetNumberView
        // The keypad is drawn once and its positions reused; the label is redrawn each time it is
        // read.
        val keys = draw(view)

        // Backspace on empty input, then 1, 2, 2: the repeated 2 is refused, so the label reads
        // "12".
        keys.tap(view, painters.backspaceImg)
        listOf("1", "2", "2").forEach { keys.tap(view, it) }
        assertTrue("12" in draw(view).texts)
        // After backspace only "1" is left, and enter with one digit keeps the screen.
        keys.tap(view, painters.backspaceImg)
        keys.tap(view, painters.inputImg)
        val label = draw(view).texts
        assertTrue("1" in label && "12" !in label)
        assertTrue(screen() is SetNumberFragment)

        // "059" completes "1" to 1059, which starts the game.
        keys.enter(view, "059")
        assertTrue(screen() is GameFragment)
        assertEquals("1059", Game.getGame().checkNumberPlayer.toString())
        assertEquals(Guesser.HARD, Game.getGame().difficulty)
    }

    @Test
    fun aGameIsPlayedToTheEnd() {
        // The player's guess 9012 shares no digit with the opponent's 5678, so it scores "----".
        val view = startGame("1234", "5678", Guesser.NORMAL)
        val game = Game.getGame()
        try {
            round(view, "9012")
            assertEquals("----", game.movesPlayer[0].result)
            val answer = game.movesOpponent[0]
            // The guesser's answer must be scored against the player's 1234 by the same rule.
            assertEquals(MoveGuess.check(digits("1234"), answer.move).result, answer.result)
            // Guessing 5678 wins; skipped when the guesser already solved 1234 in the first round.
            if (!game.isLose) round(view, "5678")
        } finally {
            endSurface(view)
        }

        val end = act(view, 0)
        assertTrue(game.isWin || game.isLose)
        // Both flags set means both sides guessed in the same round, a draw.
        val label = if (game.isWin && game.isLose) R.string.draw else if (game.isWin) R.string.you_won else R.string.you_lose
        assertTrue(string(label) in end.texts)
        // The end screen shows the opponent's number in parentheses, then the difficulty name.
        assertTrue("(5678) " + string(R.string.normal) in end.texts)
        assertFalse("0" in end.texts)

        end.tap(view, string(R.string.main_menu))
        assertTrue(screen() is MainMenuFragment)
        // The old end frame is reused; the tap goes to the GameView that drew it, which also
        // offers a new game.
        end.tap(view, string(R.string.new_game))
        assertTrue(screen() is SetNumberFragment)
    }

    @Test
    fun theGuesserWinsWhenThePlayerNeverDoes() {
        val view = startGame("1234", "5678", Guesser.NORMAL)
        val game = Game.getGame()
        try {
            // 9012 never matches 5678, so only the guesser can win; the 20-round cap ends the loop
            // if it never does.
            while (!game.isLose && game.movesPlayer.size < 20) round(view, "9012")
        } finally {
            endSurface(view)
        }

        assertTrue(game.isLose)
        assertFalse(game.isWin)
        assertTrue(string(R.string.you_lose) in act(view, 0).texts)
        // The loss is stored under NORMAL, so exactly one loss is read back.
        assertEquals(1, GuessDatabase.getResults(Guesser.NORMAL)!!.lose)
    }

    @Test
    fun resultsAreKeptPerDifficulty() {
        GuessDatabase(activity) // the database stays open; what a lookup opens is closed again
        // Errors counted before the games, so only cursors left open by the lookups below change
        // the count.
        val openBefore = ShadowCloseGuard.getErrors().size
        // Guessing 5678 wins in round one, but the guesser may solve 1234 in that same round, so a
        // game counts as a win or a draw.
        for (played in 1..2) {
            val view = startGame("1234", "5678", Guesser.HARD)
            try {
                round(view, "5678")
            } finally {
                endSurface(view)
            }
            val hard = GuessDatabase.getResults(Guesser.HARD)!!
            assertEquals(played, hard.win + hard.draw)
            assertEquals(0, hard.lose)
        }
        // No game was played at EASY, so there is no row for it.
        assertEquals(null, GuessDatabase.getResults(Guesser.EASY))
        assertEquals("cursors left open", openBefore, ShadowCloseGuard.getErrors().size)

        activity.results()
        val table = draw(screen().view as ResultsView).texts
        listOf(R.string.easy, R.string.normal, R.string.hard, R.string.win, R.string.draw_r, R.string.lose)
            .forEach { assertTrue(string(it) in table) }
        val hard = GuessDatabase.getResults(Guesser.HARD)!!
        // A row is drawn as the name, then win, draw and lose counts, consecutively, e.g. two wins
        // gives hard, "2", "0", "0".
        val hardRow = listOf(string(R.string.hard), "${hard.win}", "${hard.draw}", "0")
        assertTrue(Collections.indexOfSubList(table, hardRow) >= 0)
        // EASY is still drawn with zero counts although the database has no row for it.
        assertTrue(Collections.indexOfSubList(table, listOf(string(R.string.easy), "0", "0", "0")) >= 0)
    }

    @Test
    fun settingsStoreTheDifficulty() {
        activity.settings()
        val view = screen().view as SettingView
        val frame = draw(view)
        val check = painters.checkImg
        assertEquals(Guesser.NORMAL, QueryPreference.getDifficulty(activity))
        // The check mark must sit within 10 px vertically of the selected difficulty's label.
        assertEquals(frame.spots[string(R.string.normal)]!!.y, frame.spots[check]!!.y, 10f)

        frame.tap(view, string(R.string.easy))
        assertEquals(Guesser.EASY, QueryPreference.getDifficulty(activity))
        // The tap used the old frame's positions; a redraw shows the check mark moved to EASY.
        assertEquals(frame.spots[string(R.string.easy)]!!.y, draw(view).spots[check]!!.y, 10f)

        frame.tap(view, string(R.string.hard))
        // Leaving and reopening shows the difficulty is read back from storage, not kept by the
        // view.
        activity.mainMenu()
        activity.settings()
        assertEquals(Guesser.HARD, QueryPreference.getDifficulty(activity))
        val reopened = draw(screen().view as SettingView)
        assertEquals(reopened.spots[string(R.string.hard)]!!.y, reopened.spots[check]!!.y, 10f)
    }

    @Test
    fun aboutDrawsTheRules() {
        activity.about()
        val texts = draw(screen().view as AboutView).texts

        assertTrue(string(R.string.rules) in texts)
        assertTrue("1) " + string(R.string.you_invent_number) in texts)
        assertTrue("5) " + string(R.string.if_number_in_place) in texts)
        // A sample row pairing a guess with its score.
        assertTrue("1234     XXXX" in texts)
    }

    @Test
    fun backReturnsToTheMenuAndAsksDuringAGame() {
        // Outside a game, back returns straight to the menu without asking.
        listOf(activity::newGame, activity::about, activity::settings, activity::results).forEach {
            it()
            screen()
            activity.onBackPressed()
            assertTrue(screen() is MainMenuFragment)
        }

        // The surface is ended at once; only the back-press handling is checked.
        startGame("1234", "5678", Guesser.EASY).also { endSurface(it) }
        activity.onBackPressed()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        // The negative button keeps the game.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(screen() is GameFragment)

        activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(screen() is MainMenuFragment)
    }

    @Test
    fun aRecreatedActivityKeepsItsScreen() {
        activity.about()
        screen()
        // recreate destroys the activity and builds a new one from its saved state.
        activity = launched.recreate().get()

        // Exactly one fragment: the restored About screen, with no second menu fragment added on
        // top.
        assertEquals(listOf(AboutFragment::class.java), activity.supportFragmentManager.fragments.map { it.javaClass })
        activity.onBackPressed()
        assertTrue(screen() is MainMenuFragment)
        // Back goes to the menu instead of finishing the activity.
        assertFalse(activity.isFinishing)
    }
}
