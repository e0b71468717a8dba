package com.fenrobex.ews.requests.impl;

/**
 * A task's Recurrence element. The app reads only whether one is present.
 */
public class Recurrence {
}
