package com.lormevio.notate.repository

/** The settings of the contacts made from scanned business cards. */
interface IContactSettingsRepository
