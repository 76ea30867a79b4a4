/*
 * Plain holder pairing an option name with its description text.
 */
package com.ixtavan.tata.common.data.vo

class BalanceOptions(val optionsName: String, val optionsDescription: String)
