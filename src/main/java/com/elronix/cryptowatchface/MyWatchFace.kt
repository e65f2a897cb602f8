package com.elronix.cryptowatchface

/**
 * Changing this key stops data saved under the old key being read.
 */
private const val KEY_LIST_COINS = "LIST_COINS"

/**
 * Handler message id for updating the time periodically in interactive mode.
 */
private const val MSG_UPDATE_TIME = 0

/**
 * Update rate in milliseconds for interactive mode.
 */
private const val INTERACTIVE_UPDATE_RATE_MS = 1000
