package ru.fenrotia.apps.guessthenumber.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.fenrotia.apps.guessthenumber.views.AboutView
import ru.fenrotia.apps.guessthenumber.views.GameView
import ru.fenrotia.apps.guessthenumber.views.MainMenuView
import ru.fenrotia.apps.guessthenumber.views.ResultsView
import ru.fenrotia.apps.guessthenumber.views.SetNumberView
import ru.fenrotia.apps.guessthenumber.views.SettingView

/**
 * A screen of MainActivity: its whole view is one SurfaceView, built with the activity as its
 * context because the views call back into MainActivity.
 */
open class ScreenFragment(private val createView: (Context) -> View) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createView(requireActivity())
}

class MainMenuFragment : ScreenFragment(::MainMenuView)

class SetNumberFragment : ScreenFragment(::SetNumberView)

class GameFragment : ScreenFragment(::GameView)

class AboutFragment : ScreenFragment(::AboutView)

class SettingFragment : ScreenFragment(::SettingView)

class ResultsFragment : ScreenFragment(::ResultsView)
