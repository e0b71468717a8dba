/*
 * Two states: the user is either unauthorized or authorized.
 */
package com.lormevio.notate.model

enum class AuthorizationState { Unauthorized, Authorized }
