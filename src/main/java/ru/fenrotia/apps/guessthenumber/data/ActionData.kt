/*
 * Holds an action name with its string parameters; the constants are predefined action names or
 * data keys.
 */
package ru.fenrotia.apps.guessthenumber.data

class ActionData(val actionName: String) {
    companion object {
        const val ITEM_VISIBLE = "ITEM_VISIBLE"
        const val ACTION_SET_NUMBER = "ACTION_SET_NUMBER"
    }

    val data: MutableMap<String, String> = mutableMapOf()
}
