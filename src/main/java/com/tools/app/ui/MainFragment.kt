package com.tools.app.ui

/**
 * The default home, also the home tab of the tab hosts (V2, V5, V6): the classic home on
 * fragment_main3, as MainFragment3 runs it.
 */
class MainFragment : MainFragment3()
