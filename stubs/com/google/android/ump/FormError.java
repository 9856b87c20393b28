package com.google.android.ump;

/**
 * Stand-in for the User Messaging Platform (consent SDK) form error.
 */
public class FormError {
}
