// Plain stand-in type for Firebase Analytics, which this build does not have (see README).
package com.google.firebase.analytics

class FirebaseAnalytics private constructor()
