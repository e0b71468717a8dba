/*
 * Which kind of device the app runs on: phone or tablet.
 */
package com.lormevio.notate.model

enum class FormFactor { Phone, Tablet }
