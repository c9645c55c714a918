package paymodel

import com.tools.pay.PaySdk

/** The pay module's sign-in session. */
class Session {
    fun isActive(): Boolean = PaySdk.isLoggedIn()

    fun getUser(): User? = PaySdk.currentUser()
}
