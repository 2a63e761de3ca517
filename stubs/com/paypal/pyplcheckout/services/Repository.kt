package com.paypal.pyplcheckout.services

/** Plain stand-in for the payment SDK's repository: the signed-in user, none unless a test sets one. */
class Repository {
    var currentUser: User? = null

    fun getUser(): User? = currentUser

    class User(val country: String?)
}
