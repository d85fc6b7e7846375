/*
 * Stand-in for the Facebook SDK's com.facebook.CallbackManager (no Facebook SDK here). The app creates one and
 * hands it to ShareDialog.registerCallback but never passes activity results to it, so it holds nothing.
 */
package com.facebook;

public class CallbackManager {

    private CallbackManager() {
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
