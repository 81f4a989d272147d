/*
 * Holds the same two constants as CallAPI.mail_verification_mode, declared as a separate top-level
 * enum.
 */
package com.brilano.config.api;

public enum NewApiCall$mail_verification_mode{
        registration, reset_pw
    }
