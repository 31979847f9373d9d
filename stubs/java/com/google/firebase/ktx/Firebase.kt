// Stand-in for the Firebase Kotlin extensions' entry point (firebase-common-ktx): the receiver of
// Firebase.auth.
package com.google.firebase.ktx

object Firebase
