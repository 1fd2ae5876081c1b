/*
 * Enumerates activation outcomes: activated, not activated, an invalid SKU, or a failure at a
 * named step.
 */
package com.taldetec.ngs.apprunner;

public enum ActivationStatus
{
  Activated,
  ErrorInSKUConsumption,
  ErrorInPreActivate,
  ErrorInPostActivate,
  InvalidSKU,
  Unactivated
}
